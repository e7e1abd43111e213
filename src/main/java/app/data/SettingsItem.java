/*
 * Immutable row of the settings list. Whether it is selectable and which switch it drives are
 * derived from its SettingsType and title, not stored.
 */
package app.data;

import app.define.SettingsType;

/**
 * 設定画面の1行です. 選べるのはタイトルだけの行で、スイッチはBGMの行がprimary、SEの行がsecondaryです.
 */
public class SettingsItem {

    private final SettingsType type;
    private final String title;
    private final String description;

    public SettingsItem(SettingsType type, String title, String description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    public SettingsType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public boolean isSelectable() {
        return type == SettingsType.ONLY_TITLE;
    }

    public boolean isPrimary() {
        // The title must match "BGM" exactly and case-sensitively. Any other switch row, and a
        // null title, count as secondary.
        return type == SettingsType.WITH_SWITCH && "BGM".equals(title);
    }
}
