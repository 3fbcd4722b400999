/*
 * Binds the required R.id.mToolbar view into the toolbar field of a LoginActivity and clears that
 * field on unbind; a missing view makes findRequiredView throw.
 */
package com.zalvilor.news;

import android.view.View;

import butterknife.ButterKnife;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mToolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.mToolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
