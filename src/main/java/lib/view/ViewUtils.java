/*
 * Detaches an ImageView's image so that neither the view nor the drawable keeps referring to the
 * other.
 */
package lib.view;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * View操作の補助です.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * ImageViewから画像を外し、Viewが画像を持ち続けないようにします.
     */
    public static void releaseImage(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        // The drawable is read first because getDrawable returns null after this line.
        view.setImageDrawable(null);
        if (drawable != null) {
            // Clearing the callback drops the drawable's link back to the view, so a drawable kept
            // elsewhere no longer refers to it.
            drawable.setCallback(null);
        }
    }
}
