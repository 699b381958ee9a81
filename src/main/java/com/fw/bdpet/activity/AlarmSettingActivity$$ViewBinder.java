/*
 * Binds the alarm settings screen. The title and the three check boxes are looked up by id and
 * stored in the activity's fields. A click on btnBack calls the activity's no-argument
 * onViewClicked. unbind clears the four fields but leaves the back button's listener in place.
 */
package com.fw.bdpet.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

public class AlarmSettingActivity$$ViewBinder<T extends com.fw.bdpet.activity.AlarmSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.cbEnable, "field 'cbEnable'");
    target.cbEnable = finder.castView(view, R.id.cbEnable, "field 'cbEnable'");
    view = finder.findRequiredView(source, R.id.cbSound, "field 'cbSound'");
    target.cbSound = finder.castView(view, R.id.cbSound, "field 'cbSound'");
    view = finder.findRequiredView(source, R.id.cbVir, "field 'cbVir'");
    target.cbVir = finder.castView(view, R.id.cbVir, "field 'cbVir'");
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        // The clicked view is not passed on, because the target method takes no argument and only
        // one button is routed to it.
        target.onViewClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.cbEnable = null;
    target.cbSound = null;
    target.cbVir = null;
  }
}
