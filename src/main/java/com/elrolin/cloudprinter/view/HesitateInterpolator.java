package com.elrolin.cloudprinter.view;

import android.view.animation.Interpolator;

/**
 * The interpolator whose value rises quickly at first, slows down around the middle
 * as the movement of hesitation, then speeds up again towards the end.
 */
class HesitateInterpolator implements Interpolator {

    private static double POW = 0.5;

    @Override
    public float getInterpolation(float input) {
        // Both halves meet at input 0.5 with value 0.5, so the curve is continuous; e.g. input
        // 0.125 gives sqrt(0.25)*0.5 = 0.25.
        if(input < 0.5) {
            return (float)Math.pow(input * 2, POW)*0.5f;
        }
        else {
            // Mirror of the first half around (0.5, 0.5): input 0.875 gives 1 - sqrt(0.25)*0.5 =
            // 0.75, and input 1 gives 1.
            return (float)Math.pow((1-input) * 2, POW)*-0.5f+1;
        }
    }
}
