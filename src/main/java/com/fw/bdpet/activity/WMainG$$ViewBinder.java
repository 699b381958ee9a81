package com.fw.bdpet.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

public class WMainG$$ViewBinder<T extends WMainG> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the layout. The text names the field and
    // method in that message.
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onViewClicked'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    // DebouncingOnClickListener ignores a repeat click arriving before the first one has been
    // handled, so one tap never starts two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.textView_address, "field 'textViewAddress'");
    target.textViewAddress = finder.castView(view, R.id.textView_address, "field 'textViewAddress'");
    view = finder.findRequiredView(source, R.id.llAddress, "field 'llAddress'");
    target.llAddress = finder.castView(view, R.id.llAddress, "field 'llAddress'");
    view = finder.findRequiredView(source, R.id.textView_chat, "field 'textViewChat'");
    target.textViewChat = finder.castView(view, R.id.textView_chat, "field 'textViewChat'");
    view = finder.findRequiredView(source, R.id.llCall, "field 'llCall' and method 'onViewClicked'");
    target.llCall = finder.castView(view, R.id.llCall, "field 'llCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvVoice, "field 'tvVoice'");
    target.tvVoice = finder.castView(view, R.id.tvVoice, "field 'tvVoice'");
    view = finder.findRequiredView(source, R.id.llVoiceMsg, "field 'llVoiceMsg' and method 'onViewClicked'");
    target.llVoiceMsg = finder.castView(view, R.id.llVoiceMsg, "field 'llVoiceMsg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.llHistory, "field 'llHistory' and method 'onViewClicked'");
    target.llHistory = finder.castView(view, R.id.llHistory, "field 'llHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.llMore, "field 'llMore' and method 'onViewClicked'");
    target.llMore = finder.castView(view, R.id.llMore, "field 'llMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_bottom, "field 'llBottom'");
    target.llBottom = finder.castView(view, R.id.ll_bottom, "field 'llBottom'");
    view = finder.findRequiredView(source, R.id.textView_timeout, "field 'textViewTimeout'");
    target.textViewTimeout = finder.castView(view, R.id.textView_timeout, "field 'textViewTimeout'");
    view = finder.findRequiredView(source, R.id.textView_distance, "field 'textViewDistance'");
    target.textViewDistance = finder.castView(view, R.id.textView_distance, "field 'textViewDistance'");
    view = finder.findRequiredView(source, R.id.checkBox_maptype, "field 'checkBoxMaptype'");
    target.checkBoxMaptype = finder.castView(view, R.id.checkBox_maptype, "field 'checkBoxMaptype'");
    view = finder.findRequiredView(source, R.id.btn_mlocat, "field 'btnMlocat' and method 'onViewClicked'");
    target.btnMlocat = finder.castView(view, R.id.btn_mlocat, "field 'btnMlocat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_zoomin, "field 'buttonZoomin' and method 'onViewClicked'");
    target.buttonZoomin = finder.castView(view, R.id.button_zoomin, "field 'buttonZoomin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_zoomout, "field 'buttonZoomout' and method 'onViewClicked'");
    target.buttonZoomout = finder.castView(view, R.id.button_zoomout, "field 'buttonZoomout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_map, "field 'rlMap'");
    target.rlMap = finder.castView(view, R.id.rl_map, "field 'rlMap'");
    // llTitle, iv_edit and btnLocate have no field. They only route clicks to onViewClicked.
    view = finder.findRequiredView(source, R.id.llTitle, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_edit, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnLocate, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears the field references only. The click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.textViewAddress = null;
    target.llAddress = null;
    target.textViewChat = null;
    target.llCall = null;
    target.tvVoice = null;
    target.llVoiceMsg = null;
    target.llHistory = null;
    target.llMore = null;
    target.llBottom = null;
    target.textViewTimeout = null;
    target.textViewDistance = null;
    target.checkBoxMaptype = null;
    target.btnMlocat = null;
    target.buttonZoomin = null;
    target.buttonZoomout = null;
    target.rlMap = null;
  }
}
