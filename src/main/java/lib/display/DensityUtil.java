/*
 * Converts dp to pixels with the context's display metrics.
 */
package lib.display;

import android.content.Context;
import android.util.TypedValue;

/**
 * 画面密度による単位変換です.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /**
     * dpをピクセルに変換します.
     */
    public static float dpToPx(Context context, float dp) {
        // For example, 16 dp at density 2.0 gives 32.0 px; the float result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
