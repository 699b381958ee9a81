/*
 * Connects MonitoringG's view fields to views looked up by id in the given source, and sends
 * clicks on the back, locate and refresh buttons to its single onViewClicked, which tells them
 * apart by view id. unbind clears the field references again.
 */
package com.fw.bdpet.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fw.bdpet.R;

public class MonitoringG$$ViewBinder<T extends com.fw.bdpet.activity.MonitoringG> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup goes through findRequiredView, so a missing id makes the whole bind fail, and
     * the error message uses the given description. castView then casts the found view to the
     * field's declared type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tvAddress, "field 'tvAddress'");
        target.tvAddress = finder.castView(view, R.id.tvAddress, "field 'tvAddress'");
        view = finder.findRequiredView(source, R.id.tvTimeOut, "field 'tvTimeOut'");
        target.tvTimeOut = finder.castView(view, R.id.tvTimeOut, "field 'tvTimeOut'");
        view = finder.findRequiredView(source, R.id.cbMapType, "field 'cbMapType'");
        target.cbMapType = finder.castView(view, R.id.cbMapType, "field 'cbMapType'");
        view = finder.findRequiredView(source, R.id.btn_mlocat, "field 'btnLocat' and method 'onViewClicked'");
        target.btnLocat = finder.castView(view, R.id.btn_mlocat, "field 'btnLocat'");
        // The locate and refresh buttons share the one click handler on the target.
        // DebouncingOnClickListener filters out rapid repeated clicks before they reach it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.llAddress, "field 'llAddress'");
        target.llAddress = finder.castView(view, R.id.llAddress, "field 'llAddress'");
        view = finder.findRequiredView(source, R.id.btnRight, "field 'ivRefresh' and method 'onViewClicked'");
        target.ivRefresh = finder.castView(view, R.id.btnRight, "field 'ivRefresh'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The back button has no field here, so only its click is bound.
        view = finder.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Only the field references are cleared here. The click listeners set in bind stay on the
     * views.
     */
    @Override
    public void unbind(T target) {
        target.tvTitle = null;
        target.tvAddress = null;
        target.tvTimeOut = null;
        target.cbMapType = null;
        target.btnLocat = null;
        target.llAddress = null;
        target.ivRefresh = null;
    }
}
