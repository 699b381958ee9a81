/*
 * Connects HistoryActivity's views once its layout is set: bind fetches the four fields by id and
 * puts a debouncing click listener on each of the three controls. Every listener calls
 * onViewClicked, which tells them apart by id. unbind clears only the fields; the listeners stay
 * on their views. A missing id makes findRequiredView throw, with text naming what needed the
 * view.
 */
package com.fw.bdpet.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

/**
 * Binds the title, both dates and the LBS box. btnBack, llDate and btnOk route clicks to
 * onViewClicked.
 */
public class HistoryActivity$$ViewBinder<T extends com.fw.bdpet.activity.HistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvStartTime, "field 'tvStartTime'");
    target.tvStartTime = finder.castView(view, R.id.tvStartTime, "field 'tvStartTime'");
    view = finder.findRequiredView(source, R.id.tvEndTime, "field 'tvEndTime'");
    target.tvEndTime = finder.castView(view, R.id.tvEndTime, "field 'tvEndTime'");
    view = finder.findRequiredView(source, R.id.cbLbs, "field 'cbLbs'");
    // castView fails when the view under cbLbs is not a CheckBox, the field's declared type.
    target.cbLbs = finder.castView(view, R.id.cbLbs, "field 'cbLbs'");
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The whole date row is the tap target, so touching either date opens the calendar.
    view = finder.findRequiredView(source, R.id.llDate, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnOk, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.cbLbs = null;
  }
}
