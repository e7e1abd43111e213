/*
 * Wraps one private SharedPreferences file with typed getters and setters for settings, account,
 * notices, lottery, sound and push-token state. Every key gets the same prefix through the private
 * helpers, and a missing key returns the default passed at its call site. Some defaults come from
 * resources rather than from stored values. All writes use apply, so they return at once and are
 * written to disk in the background.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmetor.gomipoi.R;

/**
 * アプリの設定、アカウント、ユーザーデータを保持するストアです.
 * ファイル "<package>--Preference" にキー "PrefKey#<Name>" で保存します.
 */
public class AppPreferences {

    /**
     * Every key built here must use this prefix. Otherwise a value written by one method is not
     * found by another.
     */
    private static final String KEY_PREFIX = "PrefKey#";

    private final Context context;
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.context = context;
        // The file name depends on the package name, so a build with a different package name
        // reads a separate, empty file.
        this.preferences = context.getSharedPreferences(context.getPackageName() + "--Preference", Context.MODE_PRIVATE);
    }

    private String getString(String name, String defaultValue) {
        return preferences.getString(KEY_PREFIX + name, defaultValue);
    }

    private boolean getBoolean(String name, boolean defaultValue) {
        return preferences.getBoolean(KEY_PREFIX + name, defaultValue);
    }

    private void putString(String name, String value) {
        // apply updates the in-memory values at once, so a getter called right after this sees the
        // new value even before the disk write finishes.
        preferences.edit().putString(KEY_PREFIX + name, value).apply();
    }

    private void putBoolean(String name, boolean value) {
        preferences.edit().putBoolean(KEY_PREFIX + name, value).apply();
    }

    //  サーバー
    public String getServerUrl() {
        // While no value is stored, the URL comes from the string resource. Setting it once
        // overrides the resource until the stored value is removed.
        return getString("ServerUrl", context.getString(R.string.server_url));
    }

    public void setServerUrl(String url) {
        putString("ServerUrl", url);
    }

    public String getSessionToken() {
        // Null until a token is stored, and null again after clearAccount.
        return getString("SessionToken", null);
    }

    public void setSessionToken(String token) {
        putString("SessionToken", token);
    }

    //  チュートリアル
    public boolean isTutorialRequired() {
        // Defaults to true, so a fresh install requires the tutorial until
        // setTutorialRequired(false) is called.
        return getBoolean("TutorialRequired", true);
    }

    public void setTutorialRequired(boolean required) {
        putBoolean("TutorialRequired", required);
    }

    //  アカウント
    public String getLoginId() {
        return getString("LoginId", "");
    }

    public String getPassword() {
        return getString("Password", "");
    }

    public boolean isGuest() {
        return getBoolean("Guest", false);
    }

    public void setAccount(String loginId, String password, boolean guest) {
        // One editor for all three keys, so they are applied together and readers never see a
        // login id paired with the previous password.
        preferences.edit()
                .putString(KEY_PREFIX + "LoginId", loginId)
                .putString(KEY_PREFIX + "Password", password)
                .putBoolean(KEY_PREFIX + "Guest", guest)
                .apply();
    }

    //  ログアウト: アカウントとセッションを消す
    public void clearAccount() {
        // Removes the session token along with the credentials. Settings, notices, lottery and
        // sound keys are kept.
        preferences.edit()
                .remove(KEY_PREFIX + "LoginId")
                .remove(KEY_PREFIX + "Password")
                .remove(KEY_PREFIX + "Guest")
                .remove(KEY_PREFIX + "SessionToken")
                .apply();
    }

    //  お知らせ
    public boolean isNoticeConfirmed() {
        return getBoolean("NoticeConfirmed", false);
    }

    public void setNoticeConfirmed(boolean confirmed) {
        putBoolean("NoticeConfirmed", confirmed);
    }

    public boolean isNoticeEnabled() {
        // With nothing stored, the default comes from a boolean resource. This class has no setter
        // for this key.
        return getBoolean("NoticeEnabled", context.getResources().getBoolean(R.bool.notice_enabled));
    }

    public boolean isNotice1Checked() {
        return getBoolean("Notice1Checked", false);
    }

    public void setNotice1Checked(boolean checked) {
        putBoolean("Notice1Checked", checked);
    }

    public boolean isNotice2Checked() {
        return getBoolean("Notice2Checked", false);
    }

    public void setNotice2Checked(boolean checked) {
        putBoolean("Notice2Checked", checked);
    }

    public boolean isNotice3Checked() {
        return getBoolean("Notice3Checked", false);
    }

    public void setNotice3Checked(boolean checked) {
        putBoolean("Notice3Checked", checked);
    }

    public boolean isNotice4Checked() {
        return getBoolean("Notice4Checked", false);
    }

    public void setNotice4Checked(boolean checked) {
        putBoolean("Notice4Checked", checked);
    }

    //  くじ
    public String getLotteryDate() {
        return getString("LotteryDate", null);
    }

    public void setLotteryDate(String date) {
        putString("LotteryDate", date);
    }

    public String getAdLotteryDate() {
        return getString("AdLotteryDate", null);
    }

    public void setAdLotteryDate(String date) {
        putString("AdLotteryDate", date);
    }

    public int getLotteryResult() {
        // Uses putInt/getInt directly with the prefix, since the helpers cover only String and
        // boolean. 0 is returned when nothing is stored.
        return preferences.getInt(KEY_PREFIX + "LotteryResult", 0);
    }

    public void setLotteryResult(int index) {
        preferences.edit().putInt(KEY_PREFIX + "LotteryResult", index).apply();
    }

    public void setLotteryPlayed(boolean played) {
        putBoolean("LotteryPlayed", played);
    }

    //  サウンド
    public boolean isBgmEnabled() {
        return getBoolean("BgmEnabled", true);
    }

    public void setBgmEnabled(boolean enabled) {
        putBoolean("BgmEnabled", enabled);
    }

    public boolean isSeEnabled() {
        return getBoolean("SeEnabled", true);
    }

    public void setSeEnabled(boolean enabled) {
        putBoolean("SeEnabled", enabled);
    }

    //  プッシュ通知のトークン
    public String getPushToken() {
        return getString("PushToken", null);
    }

    public void setPushToken(String token) {
        putString("PushToken", token);
    }

    public boolean isPushTokenUpdated() {
        // False until set, so a freshly stored token counts as not yet updated.
        return getBoolean("PushTokenUpdated", false);
    }

    public void setPushTokenUpdated(boolean updated) {
        putBoolean("PushTokenUpdated", updated);
    }
}
