package app.message;

/**
 * ゲームの状態を画面をまたいで保持します.
 */
public class GameStateHolder {
}
