/*
 * Connects WebActivity's views once its layout is set: bind fills the title and web view fields by
 * id, and btnBack, kept in no field, gets a debouncing listener that calls onViewClicked. unbind
 * clears the two fields; a missing id makes findRequiredView throw, naming what needed it.
 */
package com.fw.bdpet.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

/**
 * Binds the title and the web view; btnBack routes its click to onViewClicked.
 */
public class WebActivity$$ViewBinder<T extends com.fw.bdpet.activity.WebActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.webView = null;
  }
}
