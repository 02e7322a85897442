/*
 * Gives every screen the same start: the layout from getLayoutId is set first, so that initViews
 * can find the views inside it.
 */
package com.cytedex.elementcalculators.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有界面的基类：设置布局后初始化控件
 */
public abstract class SimpleBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();
}
