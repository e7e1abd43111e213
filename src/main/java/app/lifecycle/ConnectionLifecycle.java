/*
 * Declares two notifications, for a login session being reset or being cleared.
 */
package app.lifecycle;

/**
 * ログインセッションの状態を受け取ります.
 */
public interface ConnectionLifecycle {

    void onSessionReset();

    void onSessionCleared();
}
