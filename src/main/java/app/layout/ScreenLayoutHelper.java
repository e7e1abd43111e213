/*
 * Scales layouts built in fixed design units to the device. The constructor fixes one ratio,
 * toPixel multiplies by it, and scaleView walks a view tree and applies it to sizes, margins and
 * text. For example, on a screen 1080 pixels wide the ratio is 1080 / 640 = 1.6875. So 100 units
 * become 168.75 pixels, which rounds to 169 for layout values.
 */
package app.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Converts design units (a portrait screen 640 units wide and 1136 high) to pixels of the real
 * screen, by the ratio of the screen width to the design width.
 */
public class ScreenLayoutHelper {

    //  デザイン上の画面幅.
    private static final float BASE_WIDTH = 640.0F;

    /**
     * Fixed at construction, so a rotation or size change needs a new helper.
     */
    private final float ratio;

    /**
     * The height is not used for the ratio; a width of 0 (screen size not yet known) falls back to
     * the display width.
     */
    public ScreenLayoutHelper(Context context, int width, int height) {
        int w = width;
        if (w == 0) {
            w = context.getResources().getDisplayMetrics().widthPixels;
        }
        // BASE_WIDTH is a float, so this is float division: 720 / 640 gives 1.125 and does not
        // truncate to 1.
        this.ratio = w / BASE_WIDTH;
    }

    public float toPixel(float designUnits) {
        return designUnits * ratio;
    }

    /**
     * Scales a freshly inflated view tree once: fixed sizes and margins of each view's layout
     * params, and the text size of each TextView. Calling it twice on one view scales it twice.
     */
    public void scaleView(View view) {
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only positive values are scaled. MATCH_PARENT and WRAP_CONTENT are negative
            // constants and zero means no size, so they pass through unchanged.
            if (lp.width > 0) {
                lp.width = toPixelInt(lp.width);
            }
            if (lp.height > 0) {
                lp.height = toPixelInt(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                if (mlp.leftMargin > 0) {
                    mlp.leftMargin = toPixelInt(mlp.leftMargin);
                }
                if (mlp.topMargin > 0) {
                    mlp.topMargin = toPixelInt(mlp.topMargin);
                }
                if (mlp.rightMargin > 0) {
                    mlp.rightMargin = toPixelInt(mlp.rightMargin);
                }
                if (mlp.bottomMargin > 0) {
                    mlp.bottomMargin = toPixelInt(mlp.bottomMargin);
                }
            }
            // Reassigning the params makes the view pick up the changed sizes on its next layout.
            view.setLayoutParams(lp);
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Reads the current size in pixels, multiplies it by the ratio and sets the result as
            // pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(textView.getTextSize()));
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses depth-first into every child, so one call on the root covers the whole
            // tree.
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleView(group.getChildAt(i));
            }
        }
    }

    private int toPixelInt(int designUnits) {
        // Math.round rounds to the nearest integer, with .5 rounding up: 84.375 gives 84 and
        // 168.75 gives 169.
        return Math.round(toPixel(designUnits));
    }
}
