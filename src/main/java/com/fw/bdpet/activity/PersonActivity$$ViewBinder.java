/*
 * Butter Knife binder that connects PersonActivity's annotated view fields to the views of its
 * inflated layout and routes their clicks to the activity's single onViewClicked handler. bind
 * looks up each id through the finder, casts the view into the matching target field, and for
 * clickable ids also attaches a listener that forwards the clicked view. unbind only nulls the
 * fields it filled; the click listeners stay on the views. bind has to run after the layout is in
 * place and before any bound field is read.
 */
package com.fw.bdpet.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The type parameter is bounded by PersonActivity so the same binder serves the activity and any
 * subclass of it.
 */
public class PersonActivity$$ViewBinder<T extends PersonActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each block below finds a view, stores it, and in some
    // cases wires its click.
    View view;
    // findRequiredView fails with an exception naming the quoted description when the id is absent
    // from the layout, so a missing view is reported at bind time rather than as a later null
    // field.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    // castView converts the found view to the field's declared type; a layout whose view has a
    // different class fails here with the same description.
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvPetName, "field 'tvPetName'");
    target.tvPetName = finder.castView(view, R.id.tvPetName, "field 'tvPetName'");
    // The description names both the field and onViewClicked because this view is stored and also
    // gets a click listener.
    view = finder.findRequiredView(source, R.id.llPetName, "field 'llPetName' and method 'onViewClicked'");
    target.llPetName = finder.castView(view, R.id.llPetName, "field 'llPetName'");
    // A debouncing listener ignores further clicks until the main thread re-enables it, so a quick
    // double tap on a row opens the edit dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view itself is passed on, because onViewClicked chooses what to do by
        // switching on its id.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvSerialNum, "field 'tvSerialNum'");
    target.tvSerialNum = finder.castView(view, R.id.tvSerialNum, "field 'tvSerialNum'");
    view = finder.findRequiredView(source, R.id.tvDeviceModel, "field 'tvDeviceModel'");
    target.tvDeviceModel = finder.castView(view, R.id.tvDeviceModel, "field 'tvDeviceModel'");
    view = finder.findRequiredView(source, R.id.tvDevicePhoneNum, "field 'tvDevicePhoneNum'");
    target.tvDevicePhoneNum = finder.castView(view, R.id.tvDevicePhoneNum, "field 'tvDevicePhoneNum'");
    view = finder.findRequiredView(source, R.id.tvOwnName, "field 'tvOwnName' and method 'onViewClicked'");
    target.tvOwnName = finder.castView(view, R.id.tvOwnName, "field 'tvOwnName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.llOwnerName, "field 'llOwnerName' and method 'onViewClicked'");
    target.llOwnerName = finder.castView(view, R.id.llOwnerName, "field 'llOwnerName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvOwnNumber, "field 'tvOwnNumber' and method 'onViewClicked'");
    target.tvOwnNumber = finder.castView(view, R.id.tvOwnNumber, "field 'tvOwnNumber'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.llOwnerNum, "field 'llOwnerNum' and method 'onViewClicked'");
    target.llOwnerNum = finder.castView(view, R.id.llOwnerNum, "field 'llOwnerNum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onViewClicked'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back button and the three "more" buttons have no fields, only click listeners, so unbind
    // has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnPetNameMore, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnOwnerMore, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnOwnNumMore, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the eleven stored fields are cleared; the listeners set in bind still point at the
    // target.
    target.tvTitle = null;
    target.tvPetName = null;
    target.llPetName = null;
    target.tvSerialNum = null;
    target.tvDeviceModel = null;
    target.tvDevicePhoneNum = null;
    target.tvOwnName = null;
    target.llOwnerName = null;
    target.tvOwnNumber = null;
    target.llOwnerNum = null;
    target.ivAvatar = null;
  }
}
