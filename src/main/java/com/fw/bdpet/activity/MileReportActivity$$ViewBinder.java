/*
 * Connects the mileage report screen's layout to its activity. Bind looks up each required view by
 * id, stores the title, calendar button, start and end date labels and column chart in the
 * activity's fields, and sends both the back and calendar button clicks to the activity's one
 * click handler. Unbind clears those fields again.
 */
package com.fw.bdpet.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

import lecho.lib.hellocharts.view.ColumnChartView;

public class MileReportActivity$$ViewBinder<T extends com.fw.bdpet.activity.MileReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.btnRight, "field 'btnRight' and method 'onViewClicked'");
    target.btnRight = finder.castView(view, R.id.btnRight, "field 'btnRight'");
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap on the calendar button
    // calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvStartTime, "field 'tvStartTime'");
    target.tvStartTime = finder.castView(view, R.id.tvStartTime, "field 'tvStartTime'");
    view = finder.findRequiredView(source, R.id.tvEndTime, "field 'tvEndTime'");
    target.tvEndTime = finder.castView(view, R.id.tvEndTime, "field 'tvEndTime'");
    view = finder.findRequiredView(source, R.id.chart, "field 'columnChart'");
    target.columnChart = finder.castView(view, R.id.chart, "field 'columnChart'");
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the five stored fields are cleared; the two click listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.tvTitle = null;
    target.btnRight = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.columnChart = null;
  }
}
