package app.define;

/**
 * 設定画面の行の種類です.
 */
public enum SettingsType {
    // タイトルと説明文
    WITH_DESCRIPT,
    // タイトルとスイッチ
    WITH_SWITCH,
    // タイトルだけ(選べる行)
    ONLY_TITLE
}
