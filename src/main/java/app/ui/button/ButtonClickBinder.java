/*
 * Attaches the listener in its constructor and keeps no reference to the view or the listener, so
 * the object holds no state afterwards.
 */
package app.ui.button;

import android.view.View;

/**
 * Sets a click listener on a view. The callers clear it again with setOnClickListener(null).
 */
public class ButtonClickBinder {

    public ButtonClickBinder(View view, View.OnClickListener listener) {
        // A missing view is tolerated, because some callers pass a findViewById result unchecked.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
