/*
 * Shows a full-width sheet at the bottom of the screen with three buttons, and routes camera and
 * album taps to optional listeners set by the caller. onClick starts from "close" and lets a
 * listener veto it by returning false. Listeners should be set before the sheet is shown, since
 * they are only read when a button is tapped.
 */
package com.fw.bdpet.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fw.bdpet.R;

/**
 * Bottom sheet with camera (A), album (B) and cancel. A listener returning true closes the sheet;
 * false keeps it open. A button without a listener, and cancel, just close it.
 */
public class Bottom3BtnDialog extends DialogFragment implements View.OnClickListener {

    /**
     * May be null; a null listener makes the camera button just close the sheet.
     */
    private OnBtnAmClickListener onBtnAmClickListener;
    private OnBtnBmClickListener onBtnBmClickListener;

    public interface OnBtnAmClickListener {
        boolean onClick();
    }

    public interface OnBtnBmClickListener {
        boolean onClick();
    }

    public void setOnBtnAmClickListener(OnBtnAmClickListener listener) {
        onBtnAmClickListener = listener;
    }

    public void setOnBtnBmClickListener(OnBtnBmClickListener listener) {
        onBtnBmClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; this has to happen here, before onCreateView's content is
        // attached, because a window feature cannot be requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_3btn, container, false);
        view.findViewById(R.id.btn_camera).setOnClickListener(this);
        view.findViewById(R.id.btn_album).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width along the bottom edge; the window exists only after super.onStart.
        Dialog dialog = getDialog();
        // getDialog can be null when the fragment is not shown as a dialog, so the layout is only
        // adjusted when a window exists.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // Defaults to closing, so cancel, any unknown id and a button without a listener all
        // dismiss the sheet.
        boolean close = true;
        int id = v.getId();
        if (id == R.id.btn_camera) {
            if (onBtnAmClickListener != null) {
                // The listener's return value decides; false keeps the sheet open, e.g. while a
                // permission request is pending.
                close = onBtnAmClickListener.onClick();
            }
        } else if (id == R.id.btn_album) {
            if (onBtnBmClickListener != null) {
                close = onBtnBmClickListener.onClick();
            }
        }
        if (close) {
            dismiss();
        }
    }
}
