/*
 * A context view that also takes responses, with no members of its own.
 */
package com.zalvilor.news.view;

import com.zalvilor.news.ResponseCallback;

public interface LoadingView extends ResponseCallback, ContextView {
}
