/*
 * Sets a thin line's thickness, segment length, seed, shift values scaled from Line.lineSpeed and
 * segment count, then calls init() last so it sees them all.
 */
package cdev.lines;

import cdev.helpers.Easing;
import cdev.mypreferences.MyPreferencesHelper;

public class ThinLine extends Line {
    public ThinLine() {
        thick = MyPreferencesHelper.r(3, 6);
        segmentLength = sf * 2;
        seed = MyPreferencesHelper.r(1000f);
        shift = Easing.map(MyPreferencesHelper.r(),0,1,lineSpeed * .00003f,lineSpeed * .00006f);
        shiftLocal = shift * 2;
        segments = MyPreferencesHelper.r(4,8);
        init();
    }
}
