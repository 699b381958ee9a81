/*
 * Connects LoginActivity's layout views to its fields and its click handler. bind looks up each
 * required view by id in source, casts it to the field's type and assigns it on target. tvForget,
 * ll_cb, btnLogin and btnCreate also get a debouncing click listener that passes the clicked view
 * to target.onViewClicked. unbind clears the same seven fields, so the activity then holds no view
 * references.
 */
package com.fw.bdpet.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when source lacks the id, so a layout
    // missing any of these ids stops binding at the first one missing.
    view = finder.findRequiredView(source, R.id.etUser, "field 'etUser'");
    target.etUser = finder.castView(view, R.id.etUser, "field 'etUser'");
    view = finder.findRequiredView(source, R.id.etPwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.etPwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.cbRem, "field 'cbRem'");
    target.cbRem = finder.castView(view, R.id.cbRem, "field 'cbRem'");
    view = finder.findRequiredView(source, R.id.tvForget, "field 'tvForget' and method 'onViewClicked'");
    target.tvForget = finder.castView(view, R.id.tvForget, "field 'tvForget'");
    // The debouncing listener ignores a further click that arrives before the main thread has
    // finished with the current one, so a quick double tap cannot start a login or open a browser
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_cb, "field 'llCb' and method 'onViewClicked'");
    target.llCb = finder.castView(view, R.id.ll_cb, "field 'llCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = finder.castView(view, R.id.btnLogin, "field 'btnLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnCreate, "field 'btnCreate' and method 'onViewClicked'");
    target.btnCreate = finder.castView(view, R.id.btnCreate, "field 'btnCreate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.etUser = null;
    target.etPwd = null;
    target.cbRem = null;
    target.tvForget = null;
    target.llCb = null;
    target.btnLogin = null;
    target.btnCreate = null;
  }
}
