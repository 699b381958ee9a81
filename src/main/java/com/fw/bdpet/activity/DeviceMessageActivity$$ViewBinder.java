/*
 * Connects DeviceMessageActivity to its layout: bind finds and casts the title, list and refresh
 * views into the activity's fields and routes refresh and back clicks through debouncing listeners
 * to onViewClicked.
 */
package com.fw.bdpet.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

public class DeviceMessageActivity$$ViewBinder<T extends DeviceMessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    // The refresh field is bound to the btnRight id; the back button further down gets only a
    // listener and has no field.
    view = finder.findRequiredView(source, R.id.btnRight, "field 'ivRefresh' and method 'onViewClicked'");
    target.ivRefresh = finder.castView(view, R.id.btnRight, "field 'ivRefresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
  }

  /**
   * Drops only the three field references; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.lv = null;
    target.ivRefresh = null;
  }
}
