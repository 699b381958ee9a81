/*
 * Binds the history-route screen's views to the activity's fields and removes those references
 * again. bind looks up each required view by its id in the source, casts it to the field's type,
 * and then hooks the back button to the activity's onViewClicked. unbind clears the same nine
 * fields, so it belongs after bind has run.
 */
package com.fw.bdpet.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

public class HistoryRouteActivity$$ViewBinder<T extends HistoryRouteActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from the
   * inflated layout. Any layout change therefore has to keep every id listed here. The field
   * ivRight is filled from the btnRight view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.cbMapType, "field 'cbMapType'");
    target.cbMapType = finder.castView(view, R.id.cbMapType, "field 'cbMapType'");
    view = finder.findRequiredView(source, R.id.cbPlay, "field 'cbPlay'");
    target.cbPlay = finder.castView(view, R.id.cbPlay, "field 'cbPlay'");
    view = finder.findRequiredView(source, R.id.tvProcess, "field 'tvProcess'");
    target.tvProcess = finder.castView(view, R.id.tvProcess, "field 'tvProcess'");
    view = finder.findRequiredView(source, R.id.seekBar_play, "field 'seekBarPlay'");
    target.seekBarPlay = finder.castView(view, R.id.seekBar_play, "field 'seekBarPlay'");
    view = finder.findRequiredView(source, R.id.tvSpeed, "field 'tvSpeed'");
    target.tvSpeed = finder.castView(view, R.id.tvSpeed, "field 'tvSpeed'");
    view = finder.findRequiredView(source, R.id.seekBar_Speed, "field 'seekBarSpeed'");
    target.seekBarSpeed = finder.castView(view, R.id.seekBar_Speed, "field 'seekBarSpeed'");
    view = finder.findRequiredView(source, R.id.btnRight, "field 'ivRight'");
    target.ivRight = finder.castView(view, R.id.btnRight, "field 'ivRight'");
    view = finder.findRequiredView(source, R.id.btnDog, "field 'btnDog'");
    target.btnDog = finder.castView(view, R.id.btnDog, "field 'btnDog'");
    // Only the back button gets a listener. DebouncingOnClickListener ignores rapid repeat clicks
    // before it forwards one to onViewClicked.
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the field references are cleared here. The click listener set in bind stays on the back
   * button.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.cbMapType = null;
    target.cbPlay = null;
    target.tvProcess = null;
    target.seekBarPlay = null;
    target.tvSpeed = null;
    target.seekBarSpeed = null;
    target.ivRight = null;
    target.btnDog = null;
  }
}
