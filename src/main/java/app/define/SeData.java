/*
 * Lists the sound effects, each bound to a raw audio resource id read through getResId; dialogs
 * pass these constants to the sound manager, as with YES and NO for page and close taps.
 */
package app.define;

import com.jalmetor.gomipoi.R;

/**
 * 効果音の一覧です. 各値は再生するrawリソースを持ちます.
 */
public enum SeData {
    YES(R.raw.se_yes),
    NO(R.raw.se_no),
    PAGE(R.raw.se_page),
    PICKER(R.raw.se_picker),
    GEM(R.raw.se_gem),
    GETZERO(R.raw.se_getzero),
    LEVELUP(R.raw.se_levelup);

    private final int resId;

    SeData(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
