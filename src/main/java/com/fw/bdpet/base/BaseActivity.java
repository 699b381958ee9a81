package com.fw.bdpet.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the layout from getLayoutId, binds the ButterKnife views and then
 * calls init.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        init(savedInstanceState);
    }

    /**
     * The screen's layout resource.
     */
    protected abstract int getLayoutId();

    /**
     * Runs once the views are bound. Screens that need the saved state override this one;
     * the rest override init().
     */
    protected void init(Bundle savedInstanceState) {
        init();
    }

    /**
     * Runs once the views are bound; empty by default.
     */
    protected void init() {
    }
}
