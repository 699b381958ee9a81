/*
 * Connects GeoEditActivity's layout to its fields and its click handler. bind looks up each view
 * by id, casts it into the matching field, and attaches debouncing click listeners that all call
 * onViewClicked. unbind clears the fields that bind set.
 */
package com.fw.bdpet.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

public class GeoEditActivity$$ViewBinder<T extends com.fw.bdpet.activity.GeoEditActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from the source, and the quoted
        // description names the field in that error.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.etName, "field 'etName'");
        target.etName = finder.castView(view, R.id.etName, "field 'etName'");
        view = finder.findRequiredView(source, R.id.checkBox_maptype, "field 'cbType'");
        target.cbType = finder.castView(view, R.id.checkBox_maptype, "field 'cbType'");
        // One lookup feeds both the field and its listener, so tv_right and btnLocate each get
        // their click handler on the same view instance that is stored in the field.
        view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onViewClicked'");
        target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
        // DebouncingOnClickListener drops clicks that arrive before the previous one has been
        // handled, so a rapid double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btnLocate, "field 'btnLocate' and method 'onViewClicked'");
        target.btnLocate = finder.castView(view, R.id.btnLocate, "field 'btnLocate'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // btnBack and button_save have no field in the activity; they are looked up only to attach
        // the listener.
        view = finder.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.button_save, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Only the five bound fields are cleared; the click listeners stay attached to their views.
     */
    @Override public void unbind(T target) {
        target.tvTitle = null;
        target.etName = null;
        target.cbType = null;
        target.tvRight = null;
        target.btnLocate = null;
    }
}
