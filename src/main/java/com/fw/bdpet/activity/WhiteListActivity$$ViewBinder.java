/*
 * Connects WhiteListActivity's views once its layout is set: bind fills tvTitle and llSlots by id
 * and gives btnBack and btnSave debouncing listeners that both call onViewClicked, which tells
 * them apart by id. unbind clears the two fields only. A missing id makes findRequiredView throw.
 */
package com.fw.bdpet.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

/**
 * Binds the title and the slot container, whose inputs are made in code. btnBack and btnSave
 * route clicks to onViewClicked.
 */
public class WhiteListActivity$$ViewBinder<T extends com.fw.bdpet.activity.WhiteListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.llSlots, "field 'llSlots'");
    target.llSlots = finder.castView(view, R.id.llSlots, "field 'llSlots'");
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnSave, "method 'onViewClicked'");
    // A second tap on save that arrives before the listener re-enables itself is dropped, so a
    // quick double tap sends one WHITELIST command.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.llSlots = null;
  }
}
