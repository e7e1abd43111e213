/*
 * Runs a blinking alpha animation on a view through AnimationRunner, with two flags gating
 * restarts. running is set by start and cleared only by release, and released blocks every later
 * start or resume. pause only clears the view's animation, so resume calls super.start again with
 * the timing current at that moment.
 */
package app.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.define.AnimationId;

import lib.ui.animation.AnimationListener;
import lib.ui.animation.AnimationRunner;

/**
 * AnimationIdで選ぶアニメーションをViewで再生します. pauseで止め、resumeで最初から再生し直します.
 * release後は再生しません.
 */
public class ViewAnimator extends AnimationRunner {

    /**
     * Defaults are one pass of 1000 ms and no start delay.
     */
    private long duration = 1000;
    private long startOffset = 0;

    private boolean running = false;
    private boolean released = false;

    public ViewAnimator(int animationId, View target, AnimationListener listener) {
        super(animationId, target, listener);
    }

    /**
     * 1回分の時間と、開始までの待ち時間(ms)を設定します. 次のstartから使われます.
     */
    public void setTiming(long durationMillis, long startOffsetMillis) {
        this.duration = durationMillis;
        this.startOffset = startOffsetMillis;
    }

    @Override
    public Animation createAnimation() {
        // Any other animation id yields null.
        if (getId() == AnimationId.ALPHAANIMATION.getValue()) {
            // 消えた状態から現れて、また消える点滅を繰り返す.
            Animation blink = new AlphaAnimation(0.0f, 1.0f);
            blink.setDuration(duration);
            blink.setStartOffset(startOffset);
            // With INFINITE and REVERSE, each 0→1 pass is followed by a 1→0 pass. One full blink
            // therefore takes twice the duration, e.g. 2000 ms by default.
            blink.setRepeatCount(Animation.INFINITE);
            blink.setRepeatMode(Animation.REVERSE);
            return blink;
        }
        return null;
    }

    @Override
    public void start() {
        if (released) {
            return;
        }
        running = true;
        super.start();
    }

    public void pause() {
        if (getTarget() != null) {
            getTarget().clearAnimation();
        }
    }

    public void resume() {
        if (running && !released) {
            super.start();
        }
    }

    public void release() {
        released = true;
        running = false;
        if (getTarget() != null) {
            getTarget().clearAnimation();
        }
    }
}
