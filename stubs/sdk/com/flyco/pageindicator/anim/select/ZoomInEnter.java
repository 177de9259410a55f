package com.flyco.pageindicator.anim.select;

import android.view.View;

/**
 * Stand-in for the Flyco page indicator's ZoomInEnter select animation (com.flyco.pageindicator),
 * which no registry serves: the newly selected dot zooms in from half its size. The indicator
 * builds one from the class it is given and plays it on the selected dot.
 */
public class ZoomInEnter {
    private static final long DURATION = 200;

    public void playOn(View view) {
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }
}
