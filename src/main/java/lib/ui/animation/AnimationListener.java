/*
 * Receives the start, repeat and end of an AnimationRunner's animation, tagged with that runner's
 * id so one listener can serve several runners.
 */
package lib.ui.animation;

import android.view.animation.Animation;

/**
 * AnimationRunnerの進行を、作成時に渡したidと一緒に受け取ります. メインスレッドで呼ばれます.
 */
public interface AnimationListener {
    void onAnimationStarted(int id, Animation animation);

    void onAnimationRepeated(int id, Animation animation);

    void onAnimationEnded(int id, Animation animation);
}
