/*
 * Supplies the enter and exit animation resource ids for overridePendingTransition.
 */
package lib.transition;

/**
 * The pair of anim resources given to overridePendingTransition.
 */
public interface ActivityTransition {
    int getEnterAnim();

    int getExitAnim();
}
