/*
 * Displays a single item view from a NumberWheelAdapter and animates changes between indexes with
 * a ValueAnimator. currentItem, itemView and animator are shared by setCurrentItem, its update and
 * end listeners, and stopRolling. Every entry point first stops any running roll. The adapter is
 * always handed the current item view back, so a reused view stays as the frame's single child.
 */
package app.wheel.lib.number;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.wheel.lib.NumberWheelAdapter;

/**
 * Shows one item of a NumberWheelAdapter. An animated change rolls through every item in between,
 * each sliding in vertically; the frame clips the item while it moves.
 */
public class NumberWheelView extends FrameLayout {

    //  1項目分の回転時間(ms).
    private static final long STEP_DURATION = 100;

    private NumberWheelAdapter adapter;
    private View itemView;
    /**
     * Kept while the adapter is null, so an index set then is shown once an adapter arrives.
     */
    private int currentItem = 0;
    private ValueAnimator animator;

    public NumberWheelView(Context context) {
        super(context);
    }

    public NumberWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the current item of the new adapter. A null adapter stops the wheel and empties it.
     */
    public void setAdapter(NumberWheelAdapter adapter) {
        stopRolling();
        this.adapter = adapter;
        removeAllViews();
        itemView = null;
        if (adapter != null) {
            // Reshows the stored index with the new adapter, e.g. after setCurrentItem(7, false)
            // with no adapter, setting one shows item 7.
            showItem(currentItem);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Animated, the wheel rolls from the item shown now to index; a roll still running is stopped
     * where it is and the new one starts from there.
     */
    public void setCurrentItem(int index, boolean animated) {
        stopRolling();
        if (adapter == null || !animated || index == currentItem) {
            currentItem = index;
            if (adapter != null) {
                showItem(index);
            }
            return;
        }

        final int target = index;
        final int direction = target > currentItem ? 1 : -1;
        final ValueAnimator rolling = ValueAnimator.ofFloat(currentItem, target);
        // 100 ms per step, e.g. rolling from 2 to 5 takes 300 ms.
        rolling.setDuration(STEP_DURATION * Math.abs(target - currentItem));
        rolling.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float position = (Float) animation.getAnimatedValue();
                // The item coming in is the next whole index in the rolling direction; it slides
                // in from above when rolling up and from below when rolling down.
                int item = direction > 0 ? (int) Math.ceil(position) : (int) Math.floor(position);
                if (item != currentItem) {
                    // currentItem tracks the item on screen during the roll, so a later
                    // setCurrentItem starts from what is visible.
                    currentItem = item;
                    showItem(item);
                }
                if (itemView != null) {
                    // E.g. rolling up from 2 to 5 at position 2.3: item 3 sits at -0.7 × height
                    // and moves to 0 as the position reaches 3.0.
                    itemView.setTranslationY(-direction * Math.abs(item - position) * getHeight());
                }
            }
        });
        rolling.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A roll stopped by stopRolling is no longer the current one and leaves the state
                // as it is.
                if (animator != rolling) {
                    return;
                }
                // Reached only by a roll that ran to completion. It clears the reference and lands
                // exactly on target with zero translation.
                animator = null;
                currentItem = target;
                showItem(target);
            }
        });
        animator = rolling;
        rolling.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a roll so it does not keep updating a detached view.
        stopRolling();
        super.onDetachedFromWindow();
    }

    private void stopRolling() {
        if (animator != null) {
            ValueAnimator rolling = animator;
            // The reference is cleared before cancel, because cancel runs onAnimationEnd
            // synchronously and the end listener must see that this roll is no longer current.
            animator = null;
            rolling.cancel();
        }
        if (itemView != null) {
            itemView.setTranslationY(0);
        }
    }

    private void showItem(int index) {
        // Passes the shown view as convertView; only a different returned view replaces the
        // frame's child.
        View view = adapter.getView(index, itemView, this);
        if (view != itemView) {
            removeAllViews();
            itemView = view;
            if (view != null) {
                addView(view);
            }
        }
        if (itemView != null) {
            itemView.setTranslationY(0);
        }
    }
}
