/*
 * Connects DeviceListActivity to its inflated layout. bind looks up each required view by id,
 * casts it into the matching activity field and gives every clickable control a debouncing
 * listener. Each listener forwards to the single onViewClicked handler, which tells the controls
 * apart by view id. unbind clears the view fields afterwards so the activity stops holding the
 * views; the click listeners stay on the views themselves.
 */
package com.fw.bdpet.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;
import com.fw.bdpet.chart.MyListView;

public class DeviceListActivity$$ViewBinder<T extends DeviceListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and castView fails if the view
    // is not of the field's declared type; the quoted text only names the field or method in that
    // error message.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.btnAll, "field 'btnAll' and method 'onViewClicked'");
    target.btnAll = finder.castView(view, R.id.btnAll, "field 'btnAll'");
    // DebouncingOnClickListener drops further clicks until its re-enable runs on the next
    // main-thread pass, so a quick double tap on a tab or button reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.btnOnline, "field 'btnOnline' and method 'onViewClicked'");
    target.btnOnline = finder.castView(view, R.id.btnOnline, "field 'btnOnline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.btnOffline, "field 'btnOffline' and method 'onViewClicked'");
    target.btnOffline = finder.castView(view, R.id.btnOffline, "field 'btnOffline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.btnInactive, "field 'btnInactive' and method 'onViewClicked'");
    target.btnInactive = finder.castView(view, R.id.btnInactive, "field 'btnInactive'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.btnShowAll, "field 'btnShowAll' and method 'onViewClicked'");
    target.btnShowAll = finder.castView(view, R.id.btnShowAll, "field 'btnShowAll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    // The field is named btnRefresh but the layout id is btnRight, the same id onViewClicked
    // switches on to reload the list.
    view = finder.findRequiredView(source, R.id.btnRight, "field 'btnRefresh' and method 'onViewClicked'");
    target.btnRefresh = finder.castView(view, R.id.btnRight, "field 'btnRefresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    // btnAddNew has no field in the activity, so only its click listener is installed and unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btnAddNew, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
  }

  /**
   * Nulls each view field bound above; after this the activity must not touch these fields, though
   * the listeners set in bind remain on the views.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvRight = null;
    target.lv = null;
    target.btnAll = null;
    target.btnOnline = null;
    target.btnOffline = null;
    target.btnInactive = null;
    target.btnBack = null;
    target.btnShowAll = null;
    target.btnRefresh = null;
  }
}
