// Stand-in for the nend SDK's interstitial ad view (obfuscated name p): a placeholder panel with a close button.
package net.nend.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fills its parent with a dimmed backdrop and shows the ad panel in the middle.
 */
public class p extends FrameLayout {

    /**
     * Told when the ad's close button is tapped.
     */
    public interface a {
        void a();
    }

    private final LinearLayout panel;
    private a closeListener;

    p(Context context) {
        super(context);
        setBackgroundColor(Color.argb(160, 0, 0, 0));

        panel = new LinearLayout(context);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(Color.rgb(0, 140, 90));

        TextView text = new TextView(context);
        text.setText("AD");
        text.setTextColor(Color.WHITE);
        text.setTextSize(48);
        panel.addView(text);

        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.a();
                }
            }
        });
        panel.addView(close);

        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * null removes the listener.
     */
    public void a(a listener) {
        this.closeListener = listener;
    }

    /**
     * The label above the close button in portrait, beside it in landscape.
     */
    public void a(int orientation) {
        panel.setOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    /**
     * Back was pressed: the ad is hidden at once; the activity finishes itself.
     */
    public void e() {
        setVisibility(GONE);
    }
}
