package com.fw.bdpet.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fw.bdpet.R;

/**
 * A titled dialog with three stacked buttons. Callers set the texts and the click handlers of
 * btn_a and btn_b; btn_c cancels the dialog unless given another handler.
 */
public class ThreeBtnDialog extends Dialog {

    public Button btn_a;
    public Button btn_b;
    public Button btn_c;

    public ThreeBtnDialog(Context context, int titleId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_three_btn);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(titleId);
        btn_a = (Button) findViewById(R.id.btn_a);
        btn_b = (Button) findViewById(R.id.btn_b);
        btn_c = (Button) findViewById(R.id.btn_c);
        btn_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
