/*
 * Static helpers that slide a view vertically for two seconds by a multiple of its own height,
 * either down into place from above or up out of place, and keep the final position after the
 * animation ends.
 */
package com.telmenix.wash.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationsHelper {
    private final static String TAG = "AnimationsHelper";

	/**
     * 给View添加向下平移的动画效果
     * 
     * @param v
     * @param rate
     */
        public static void translateDown(View v, int rate) {
                if (v != null) {
                        // The animation starts at -height*rate and ends at the layout position, so
                        // a view 100 px tall with rate 2 slides down from 200 px above; a view
                        // with no height yet (0) does not move.
                        TranslateAnimation translate = new TranslateAnimation(
                                        0, 0, -v.getHeight() * rate, 0);
                         translate.setDuration(2000);
                        v.setAnimation(translate);
                        translate.startNow();
                        translate.setFillAfter(true);
                }
        }
        
        public static void translateUp(View v, int rate) {
                if (v != null) {
                        Animation animation = new TranslateAnimation(
                                        0, 0, 0, -v.getHeight() * rate);
                        animation.setDuration(2000);

                        v.startAnimation(animation);
                        animation.setFillAfter(true);
                }
        }
}
