/*
 * A context view with progress callbacks that can be switched to a numbered page.
 */
package com.zalvilor.news.view;

public interface PageSwitchable extends ContextView, ProgressLifecycle {
    void switchTo(int page);
}
