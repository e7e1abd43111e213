/*
 * Plays a freshly built Animation on a target View and forwards its progress to an
 * AnimationListener, tagged with a fixed id. Each start calls the subclass's createAnimation,
 * wraps the platform listener so the id travels with every event, then starts the animation on the
 * view. A null target or a null animation makes start return with no effect and no callbacks.
 */
package lib.ui.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * start()のたびにcreateAnimation()でアニメーションを作り、対象のViewで再生します.
 * 進行はidを付けてAnimationListenerへ渡します(listenerはnull可).
 */
public abstract class AnimationRunner {

    private final int id;
    private final View target;
    private final AnimationListener listener;

    public AnimationRunner(int id, View target, AnimationListener listener) {
        this.id = id;
        this.target = target;
        this.listener = listener;
    }

    /**
     * 再生するアニメーションを作ります. start()の時点で呼ばれるので、Viewの大きさを使えます.
     * nullのときは何も再生しません.
     */
    public abstract Animation createAnimation();

    public void start() {
        if (target == null) {
            return;
        }
        Animation animation = createAnimation();
        if (animation == null) {
            return;
        }
        // A new platform listener is made per start and bound to this runner's id. A null listener
        // still plays the animation, just without reports.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (listener != null) {
                    listener.onAnimationStarted(id, a);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
                if (listener != null) {
                    listener.onAnimationRepeated(id, a);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (listener != null) {
                    listener.onAnimationEnded(id, a);
                }
            }
        });
        // Platform animation callbacks arrive on the main thread, which is where AnimationListener
        // is called.
        target.startAnimation(animation);
    }

    /**
     * getId and getTarget let a subclass's createAnimation read the id and the view's current
     * size.
     */
    protected int getId() {
        return id;
    }

    protected View getTarget() {
        return target;
    }
}
