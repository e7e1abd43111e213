/*
 * Maps item positions to consecutive integers starting at minValue and renders each as a TextView.
 * NumberWheelView asks for one view at a time, passing back the view it already shows.
 */
package app.wheel.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a number wheel: the whole numbers from min through max, one item each.
 */
public class NumberWheelAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;

    public NumberWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        // The range is inclusive, e.g. min 0 and max 9 give 10 items.
        return maxValue - minValue + 1;
    }

    public CharSequence getItemText(int index) {
        // Index 0 is minValue, e.g. min 5 and index 3 give "8".
        return Integer.toString(minValue + index);
    }

    /**
     * The default item is a centred TextView with the item text; convertView is reused when it is
     * one.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A reused view keeps whatever gravity it had; only new views are centred here.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
        }
        textView.setText(getItemText(position));
        return textView;
    }
}
