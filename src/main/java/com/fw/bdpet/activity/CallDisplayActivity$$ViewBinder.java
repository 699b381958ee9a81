/*
 * Binds the call display screen. The title and the name and number fields are looked up by id and
 * stored on the activity. Clicks on btnBack and btnOk both go to onViewClicked(View), which
 * branches on the id. unbind clears only the three fields.
 */
package com.fw.bdpet.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

public class CallDisplayActivity$$ViewBinder<T extends com.fw.bdpet.activity.CallDisplayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.etName, "field 'etName'");
    target.etName = finder.castView(view, R.id.etName, "field 'etName'");
    view = finder.findRequiredView(source, R.id.etNum, "field 'etNum'");
    target.etNum = finder.castView(view, R.id.etNum, "field 'etNum'");
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    // This is the screen's own btnOk. The dialog's confirm button has the same id, but it lives in
    // a separately inflated layout and is wired by the activity itself.
    view = finder.findRequiredView(source, R.id.btnOk, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.etName = null;
    target.etNum = null;
  }
}
