/*
 * Builds 300 ms vertical slide animations measured in the view's own height, where 1.0 is one full
 * height below its resting place and −1.0 is one full height above it.
 */
package com.cytedex.elementcalculators.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 结果面板（从下方滑入、向下滑出）和历史面板（从上方滑入、向上滑出）的动画
 */
public class AnimationHelper {

    public static Animation slideInAnimation() {
        return slide(1.0F, 0.0F);
    }

    public static Animation slideOutAnimation() {
        return slide(0.0F, 1.0F);
    }

    public static Animation historyInAnimation() {
        return slide(-1.0F, 0.0F);
    }

    public static Animation historyOutAnimation() {
        return slide(0.0F, -1.0F);
    }

    private static Animation slide(float fromY, float toY) {
        // X stays at 0 and only the Y fraction moves; for example, slideIn goes from 1.0 to 0.0
        // and enters from below.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        return animation;
    }
}
