/*
 * Wires the add-collar screen's views to the activity. bind looks up the back button and the title
 * by id and stores them in the activity's fields. It then routes clicks on btnAdd, btnShowAll and
 * btnLogout to the one onViewClicked(View), which tells them apart by id. unbind clears only the
 * two fields, and the click listeners stay attached to their views.
 */
package com.fw.bdpet.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

public class AddCollarActivity$$ViewBinder<T extends com.fw.bdpet.activity.AddCollarActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is missing from the layout, findRequiredView fails with the quoted description in
    // its message, so binding stops at the first absent view.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.btnAdd, "method 'onViewClicked'");
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a quick double tap starts the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnShowAll, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnLogout, "method 'onViewClicked'");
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
    target.btnBack = null;
    target.tvTitle = null;
  }
}
