/*
 * Scientific keypad that turns button presses into strings for a KeyClickListener. bindButtons,
 * called once the children are inflated, looks up all thirty buttons by id and makes this view
 * their click handler. onClick chooses the string from the button's label. sin, cos and tan get a
 * "(°)" or "()" suffix depending on the stored calculation_model preference, and ln and lg get
 * "()". "n!" and "√×" are mapped to single symbols, and every other label is sent lower-cased.
 */
package com.cytedex.elementcalculators.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.listener.KeyClickListener;
import com.cytedex.elementcalculators.util.PreferenceUtil;

/**
 * 科学计算器的按钮区域
 */
public class ScienceLayout extends LinearLayout implements View.OnClickListener {
    private Context context;
    private KeyClickListener keyListener;

    /**
     * buttons[i] is filled from buttonIds[i], and slot 0 also serves as the already-bound marker
     * in bindButtons.
     */
    private int[] buttonIds = {
            R.id.sc_n_btn, R.id.sc_cube_btn, R.id.sc_square_btn,
            R.id.sc_pi_btn, R.id.sc_c_btn, R.id.sc_sin_btn,
            R.id.sc_lift_btn, R.id.sc_right_btn, R.id.sc_e_btn,
            R.id.sc_del_btn, R.id.sc_cos_btn, R.id.sc_seven_btn,
            R.id.sc_eight_btn, R.id.sc_nine_btn, R.id.sc_div_btn,
            R.id.sc_tan_btn, R.id.sc_four_btn, R.id.sc_five_btn,
            R.id.sc_six_btn, R.id.sc_mult_btn, R.id.sc_ln_btn,
            R.id.sc_one_btn, R.id.sc_two_btn, R.id.sc_three_btn,
            R.id.sc_min_btn, R.id.sc_log_btn, R.id.sc_zero_btn,
            R.id.sc_point_btn, R.id.sc_equal_btn, R.id.sc_add_btn
    };

    private Button[] buttons;

    public ScienceLayout(Context context) {
        super(context);
        buttons = new Button[buttonIds.length];
        this.context = context;
    }

    public ScienceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttons = new Button[buttonIds.length];
        this.context = context;
    }

    public ScienceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttons = new Button[buttonIds.length];
        this.context = context;
    }

    /**
     * 绑定按键的点击事件
     */
    public void bindButtons() {
        // buttons[0] stays null until the first bind, so later calls do nothing and do not
        // register the listeners again.
        if (buttons[0] == null) {
            for (int i = 0; i < buttonIds.length; i++) {
                buttons[i] = findViewById(buttonIds[i]);
                buttons[i].setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Presses that arrive before setKeyClickListener is called are ignored.
        if (keyListener != null) {
            Button clickBtn = (Button) view;
            String text = clickBtn.getText().toString();

            switch (text) {
                case "sin":
                case "cos":
                case "tan":
                    // The preference defaults to true when unset. In that case "sin" sends
                    // "sin(°)"; when it is false, "sin" sends "sin()". DisplayLayout's watcher
                    // then places the cursor inside the brackets.
                    if ((boolean) PreferenceUtil.getPreference(context, "calculation_model", true)) {
                        keyListener.onKeyClick(clickBtn.getText().toString().toLowerCase() + "(°)");
                    } else {
                        keyListener.onKeyClick(clickBtn.getText().toString().toLowerCase() + "()");
                    }
                    break;

                case "n!":
                    keyListener.onKeyClick("!");
                    break;

                case "√×":
                    keyListener.onKeyClick("√");
                    break;

                case "ln":
                case "lg":
                    keyListener.onKeyClick(clickBtn.getText().toString().toLowerCase() + "()");
                    break;

                default:
                    // Because the label is lower-cased, a label "C" would arrive at the listener
                    // as "c".
                    keyListener.onKeyClick(clickBtn.getText().toString().toLowerCase());
                    break;
            }
        }
    }

    /**
     * 绑定 {@link KeyClickListener} 监听
     */
    public void setKeyClickListener(KeyClickListener listener) {
        this.keyListener = listener;
    }
}
