/*
 * Standard keypad that forwards the label text of its eighteen buttons, unchanged, to a
 * KeyClickListener. bindButtons looks the buttons up by id and makes this view their click
 * handler, but only on its first call. Clicks that arrive before setKeyClickListener are dropped.
 */
package com.cytedex.elementcalculators.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.listener.KeyClickListener;

/**
 * 标准计算器的按钮区域
 */
public class StandardLayout extends LinearLayout implements View.OnClickListener {
    private KeyClickListener keyListener;

    private int[] buttonIds = {
            R.id.st_c_btn, R.id.st_del_btn, R.id.st_div_btn,
            R.id.st_mul_btn, R.id.st_seven_btn, R.id.st_eight_btn,
            R.id.st_nine_btn, R.id.st_min_btn, R.id.st_four_btn,
            R.id.st_five_btn, R.id.st_six_btn, R.id.st_add_btn,
            R.id.st_one_btn, R.id.st_two_btn, R.id.st_three_btn,
            R.id.st_zero_btn, R.id.st_point_btn, R.id.st_equal_btn
    };


    private Button[] buttons;

    public StandardLayout(Context context) {
        super(context);
        buttons = new Button[buttonIds.length];
    }

    public StandardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttons = new Button[buttonIds.length];
    }

    public StandardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttons = new Button[buttonIds.length];
    }

    /**
     * 绑定按键的点击事件
     */
    public void bindButtons() {
        // buttons[0] stays null until the first bind, so it also serves as the already-bound flag.
        if (buttons[0] == null) {
            for (int i = 0; i < buttonIds.length; i++) {
                buttons[i] = findViewById(buttonIds[i]);
                buttons[i].setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (keyListener != null) {
            Button clickBtn = (Button) view;
            // Unlike the scientific keypad, this applies no lower-casing or mapping, so the
            // listener receives the exact label.
            keyListener.onKeyClick(clickBtn.getText().toString());
        }
    }

    /**
     * 绑定  {@link KeyClickListener} 监听
     */
    public void setKeyClickListener(KeyClickListener listener) {
        this.keyListener = listener;
    }
}
