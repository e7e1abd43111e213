/*
 * Gives each animation kind a fixed int, read back through getValue.
 */
package app.define;

/**
 * app.ui.ViewAnimatorで再生するアニメーションの種類です.
 */
public enum AnimationId {
    //  透明度を繰り返し変える点滅.
    ALPHAANIMATION(1);

    private final int value;

    AnimationId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
