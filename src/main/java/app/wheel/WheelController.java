/*
 * Spreads a number over NumberWheelView wheels keyed by digit index and toggles separator views by
 * the number's length. Wheels and separators are registered by index in SparseArrays, which keep
 * keys sorted; a second registration at the same index replaces the first. setPoint and
 * changePoint differ only in whether the wheels roll. release detaches each wheel's adapter and
 * forgets all views.
 */
package app.wheel;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import app.wheel.lib.number.NumberWheelView;

/**
 * Shows a number on one wheel per decimal digit (index 0 is the ones), with digit-group
 * separators that appear only once the number reaches them.
 */
public class WheelController {

    private final Context context;
    private final SparseArray<NumberWheelView> wheels = new SparseArray<>();
    private final SparseArray<View> separators = new SparseArray<>();

    /**
     * The context must be the GBApplication, which PointWheelAdapter casts it to.
     */
    public WheelController(Context context) {
        this.context = context;
    }

    public void addWheel(NumberWheelView wheel, int digitIndex) {
        if (wheel == null) {
            return;
        }
        wheel.setAdapter(new PointWheelAdapter(context, 0));
        wheels.put(digitIndex, wheel);
    }

    /**
     * The separator at index i stands left of digit i - 1 and shows when the number has more than
     * i digits.
     */
    public void addSeparator(View separator, int digitIndex) {
        if (separator == null) {
            return;
        }
        separators.put(digitIndex, separator);
    }

    //  ポイントを即時に表示します.
    public void setPoint(int point) {
        show(point, false);
    }

    //  ポイントまでホイールを回します.
    public void changePoint(int point) {
        show(point, true);
    }

    public void release() {
        for (int i = 0; i < wheels.size(); i++) {
            wheels.valueAt(i).setAdapter(null);
        }
        wheels.clear();
        separators.clear();
    }

    private void show(int point, boolean animated) {
        for (int i = 0; i < wheels.size(); i++) {
            // Digits above the highest digit of the number come out as 0.
            int digit = (int) ((point / pow10(wheels.keyAt(i))) % 10);
            wheels.valueAt(i).setCurrentItem(digit, animated);
        }

        // Counts the decimal characters of point, e.g. 1234 gives 4. Separators at indexes 1 to 3
        // then show, and one at index 4 stays invisible while keeping its layout space.
        int digitCount = Integer.toString(point).length();
        for (int i = 0; i < separators.size(); i++) {
            separators.valueAt(i).setVisibility(digitCount > separators.keyAt(i) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A long keeps 10^k exact beyond the int range, so a wheel at index 10 simply shows 0.
     */
    private static long pow10(int exponent) {
        long value = 1;
        for (int i = 0; i < exponent; i++) {
            value *= 10;
        }
        return value;
    }
}
