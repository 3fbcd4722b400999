/*
 * Joins response handling, a context and progress start and finish into one contract.
 */
package com.zalvilor.news.view;

import com.zalvilor.news.ResponseCallback;

public interface FullView extends ResponseCallback, ContextView, ProgressLifecycle {
}
