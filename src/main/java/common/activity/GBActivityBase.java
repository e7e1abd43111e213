/*
 * Shared base for the app's screens. Fragments go into the container named by
 * getFragmentContainerId, dialogs open through showDialog and are answered through onDialogResult,
 * and fragment events become ConnectionManager requests. The login flows follow one order: show
 * the Connection dialog, send the request, close that dialog in the callback, then either show an
 * error message or save the account and restart at TopActivity. Whenever no screen change or
 * follow-up happens, unlockCurrentFragment hands touch back to the fragment in the container.
 */
package common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import app.activity.GameActivity;
import app.activity.ContactActivity;
import app.activity.ExchangeActivity;
import app.activity.FriendActivity;
import app.activity.HelpActivity;
import app.activity.InfoActivity;
import app.activity.LotteryActivity;
import app.activity.RankingActivity;
import app.activity.SettingsActivity;
import app.activity.SnsActivity;
import app.activity.TopActivity;
import app.application.GBApplication;
import app.data.BookGarbageData;
import app.data.http.RegisterDeviceTokenParam;
import app.data.http.UserSessionsParam;
import app.define.ChangeActivityCode;
import app.define.DialogCode;
import app.define.FragmentEventCode;
import app.dialog.ConnectionIndicatorDialog;
import app.dialog.MessageDialog;
import app.dialog.SynthesisSuccessDialog;
import app.dialog.define.MessageDialogType;
import app.http.ConnectionManager;
import app.jni.JniBridge;
import app.layout.ScreenLayoutHelper;
import app.preference.AppPreferences;
import app.sound.BgmManager;
import app.sound.SePlayer;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;
import common.fragment.BaseFragment;

import lib.activity.BaseActivity;
import lib.fragment.FragmentNavigator;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * アプリの各画面の基底Activityです. Fragmentの表示、ダイアログの表示と結果、
 * Fragmentからのイベントをサーバーへの通信に変える処理を持ちます.
 */
public abstract class GBActivityBase extends BaseActivity implements FragmentNavigator {

    /**
     * お問い合わせ画面の種類です.
     */
    public enum ContactType {
        NORMAL,
        LOGIN_PASSWORD
    }

    //  くじ画面を開いたか、広告くじを引けるか
    public boolean lotteryOpened;
    public boolean adLotteryAvailable;

    //  changeActivityで遷移先へ渡すデータのキー
    public static final String EXTRA_DATA = "changeActivityData";

    /**
     * One Gson instance is shared by every readList call.
     */
    private static final Gson GSON = new Gson();

    /**
     * Created on first use by getConnectionManager with the application context, and released in
     * onDestroy.
     */
    private ConnectionManager connectionManager;
    /**
     * Only a dialog with the Connection code is remembered here, so closeConnectionDialog can
     * dismiss it from a response callback.
     */
    private BaseDialogFragment connectionDialog;

    /**
     * Fragmentを置くコンテナのIDです.
     */
    protected abstract int getFragmentContainerId();

    /**
     * 最初に表示するFragmentを登録します. setContentViewの後に呼ばれます.
     */
    protected void initFragment(Bundle savedInstanceState) {
    }

    /**
     * 戻るボタンで前の画面へ戻れるか.
     */
    protected boolean isNavigationEnabled() {
        return true;
    }

    /**
     * Hook run for each fragment detached from this activity's fragment manager; the base does
     * nothing.
     */
    public void onFragmentDetached() {
    }

    protected void addFragment(Fragment fragment, String title) {
        // The fragment gets no back stack entry, and title becomes its tag.
        getSupportFragmentManager().beginTransaction()
                .add(getFragmentContainerId(), fragment, title)
                .commit();
    }

    @Override
    public void showFragment(Fragment from, Fragment to, boolean addBackStack, String title, boolean animate, Object extra) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            // The two-argument form sets only enter and exit animations, so popping the back stack
            // plays none.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        transaction.replace(getFragmentContainerId(), to, title);
        if (addBackStack) {
            // The back stack entry uses title as its name, the same string as the fragment tag.
            transaction.addToBackStack(title);
        }
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered non-recursively, so fragments nested inside other fragments do not trigger
        // the hook.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                GBActivityBase.this.onFragmentDetached();
            }
        }, false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //  復元時はFragmentManagerがFragmentを戻します.
        if (savedInstanceState == null) {
            initFragment(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume requests BGM, and the matching onPause releases it before super.onPause.
        getGameApplication().getBgmManager().requestPlay();
    }

    @Override
    protected void onPause() {
        getGameApplication().getBgmManager().releasePlay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (connectionManager != null) {
            // Released once here; a later getConnectionManager call would create a fresh one.
            connectionManager.release();
            connectionManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When navigation is disabled, the back press is swallowed.
        if (isNavigationEnabled()) {
            super.onBackPressed();
        }
    }

    public GBApplication getGameApplication() {
        return (GBApplication) getApplication();
    }

    public SePlayer getSoundManager() {
        return getGameApplication().getSoundManager();
    }

    public JniBridge getJniBridge() {
        return getGameApplication().getJniBridge();
    }

    public BgmManager getBgmManager() {
        return getGameApplication().getBgmManager();
    }

    public ScreenLayoutHelper getScreenLayoutHelper() {
        return getGameApplication().getScreenLayoutHelper();
    }

    public AppPreferences getPreferenceStore() {
        return getGameApplication().getPreferenceStore();
    }

    public boolean isGuest() {
        return getPreferenceStore().isGuest();
    }

    protected ConnectionManager getConnectionManager() {
        // Lazy creation means activities that never talk to the server do not build a
        // ConnectionManager.
        if (connectionManager == null) {
            connectionManager = new ConnectionManager(getApplicationContext(), null);
        }
        return connectionManager;
    }

    /**
     * サーバーの時刻を取得し、取得できたらネイティブへ時刻確認を伝えます.
     */
    public void updateServerTime() {
        getConnectionManager().getServerTime(new ConnectionManager.ResponseCallback() {
            @Override
            public void onResponse(boolean success, JSONObject data) {
                if (success) {
                    // A failed request sends no time check notice to native.
                    JniBridge.nativeOnCheckTime(1);
                }
            }
        });
    }

    /**
     * 画面を切り替えます. 遷移先のない場合は表示中のFragmentのロックを戻します.
     */
    public void changeActivity(int code, Object data) {
        Class<?> target = null;
        switch (ChangeActivityCode.fromValue(code)) {
            case Game:
                target = GameActivity.class;
                break;
            case Lottery:
                target = LotteryActivity.class;
                break;
            case Info:
                target = InfoActivity.class;
                break;
            case Help:
                target = HelpActivity.class;
                break;
            case Ranking:
                target = RankingActivity.class;
                break;
            case Settings:
                target = SettingsActivity.class;
                break;
            case Exchange:
                target = ExchangeActivity.class;
                break;
            case Contact:
                target = ContactActivity.class;
                break;
            case SNS:
                target = SnsActivity.class;
                break;
            case Friend:
                target = FriendActivity.class;
                break;
            default:
                break;
        }
        // Codes with no mapped activity fall through to default and only unlock the current
        // fragment.
        if (target == null) {
            unlockCurrentFragment();
            return;
        }
        Intent intent = new Intent(getApplicationContext(), target);
        // Data that is not Serializable, null included, is not sent; the target reads it under
        // EXTRA_DATA.
        if (data instanceof Serializable) {
            intent.putExtra(EXTRA_DATA, (Serializable) data);
        }
        startActivity(intent);
    }

    /**
     * 応答のJSON配列を要素の型のリストにします.
     */
    protected static <T> List<T> readList(JSONObject data, String key, Class<T> type) {
        List<T> list = new ArrayList<>();
        // A missing or non-array key gives an empty list. Each element is turned back into JSON
        // text and parsed by Gson, e.g. [{"id":1}] with a type that has an id field yields one
        // object with id 1.
        JSONArray array = data.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(GSON.fromJson(array.optJSONObject(i).toString(), type));
        }
        return list;
    }

    private BaseFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        // Null when the container is empty or holds a fragment that is not a BaseFragment; callers
        // then skip the unlock.
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    public void unlockCurrentFragment() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.unlockTouch();
        }
    }

    // ダイアログ
    public void showDialog(DialogCode code, Object data) {
        switch (code) {
            case Connection:
                showDialogFragment(ConnectionIndicatorDialog.newInstance());
                break;
            case LoginGuestConfirm:
                showMessage(code, R.string.message_login_guest_confirm, MessageDialogType.TwoButtons);
                break;
            case InputShortage:
                showMessage(code, R.string.message_input_shortage, MessageDialogType.OneButton);
                break;
            case GuestLimitedFuncFriend:
                showMessage(code, R.string.message_guest_limited_func_friend, MessageDialogType.OneButton);
                break;
            case SynthesisSuccess:
                // data must be a BookGarbageData here, otherwise the cast throws.
                showDialogFragment(SynthesisSuccessDialog.newInstance(code.name(), (BookGarbageData) data));
                break;
            default:
                // Unlisted codes show the generic error under the ERROR code.
                showMessage(DialogCode.ERROR, R.string.message_error, MessageDialogType.OneButton);
                break;
        }
    }

    protected void showMessage(DialogCode code, int messageRes, MessageDialogType type) {
        showMessage(code, getString(messageRes), type);
    }

    protected void showMessage(DialogCode code, String message, MessageDialogType type) {
        // The dialog is tagged with the code's name; its left and right buttons get the yes and no
        // images.
        MessageDialog dialog = MessageDialog.newInstance(code, getSupportFragmentManager(), code.name(), type, false);
        dialog.setMessage(message);
        dialog.setLeftBackground(R.drawable.button_yes);
        dialog.setRightBackground(R.drawable.item_button_no);
        showDialogFragment(dialog);
    }

    protected void showDialogFragment(BaseDialogFragment dialog) {
        if (dialog.getCode() == DialogCode.Connection.getValue()) {
            connectionDialog = dialog;
        }
        // Shown with its own name as the fragment tag.
        dialog.show(getSupportFragmentManager(), dialog.getName());
    }

    protected void closeConnectionDialog() {
        if (connectionDialog != null) {
            // dismissAllowingStateLoss lets the close go through even when the response arrives
            // after the activity has saved its state.
            connectionDialog.dismissAllowingStateLoss();
            connectionDialog = null;
        }
    }

    /**
     * ダイアログの結果を受け取ります.
     */
    public void onDialogResult(BaseDialogFragment dialog, int resultCode, Object data) {
        // The dialog is dismissed for every result before its code is examined.
        dialog.dismiss();
        DialogCode code = DialogCode.fromValue(dialog.getCode());
        // Result 1 of the guest confirmation starts guest registration and skips the unlock. Any
        // other result unlocks the current fragment, including the later close of an error
        // message.
        if (code == DialogCode.LoginGuestConfirm && resultCode == 1) {
            startGuestPlay();
            return;
        }
        unlockCurrentFragment();
    }

    // Fragmentからのイベント
    public void onFragmentEvent(int eventCode, Object eventData) {
        switch (FragmentEventCode.fromValue(eventCode)) {
            case PostUserSessions:
                // The event data must match the event type, here UserSessionsParam, or the cast
                // throws.
                postUserSessions((UserSessionsParam) eventData);
                break;
            case RegisterDeviceToken:
                getConnectionManager().registerDeviceToken((RegisterDeviceTokenParam) eventData, new ConnectionManager.ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, JSONObject data) {
                        if (success) {
                            // The pending token is cleared only after the server accepts it; on
                            // failure it stays set.
                            getGameApplication().setPendingToken(null);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void startGuestPlay() {
        showDialog(DialogCode.Connection, null);
        getConnectionManager().postGuestUser(new ConnectionManager.ResponseCallback() {
            @Override
            public void onResponse(boolean success, JSONObject data) {
                // The indicator closes first, whatever the outcome.
                closeConnectionDialog();
                if (!success) {
                    showMessage(DialogCode.ERROR, R.string.message_connection_failed, MessageDialogType.OneButton);
                    return;
                }
                // The guest account comes from the server response and is stored with true as the
                // third argument, whereas a normal login in postUserSessions passes false.
                getPreferenceStore().setAccount(data.optString("login_id"), data.optString("password"), true);
                startTopActivity();
            }
        });
    }

    private void postUserSessions(final UserSessionsParam param) {
        // Same sequence as guest play: indicator, request, then close in the callback.
        showDialog(DialogCode.Connection, null);
        getConnectionManager().postUserSessions(param, new ConnectionManager.ResponseCallback() {
            @Override
            public void onResponse(boolean success, JSONObject data) {
                closeConnectionDialog();
                if (!success) {
                    // Maps the server error field to a message: "password" and "not_found" get
                    // their own texts, and anything else gets the general connection failure.
                    String error = data.optString("error");
                    int messageRes = R.string.message_connection_failed;
                    if ("password".equals(error)) {
                        messageRes = R.string.message_login_failed_password;
                    } else if ("not_found".equals(error)) {
                        messageRes = R.string.message_login_failed_not_found;
                    }
                    showMessage(DialogCode.ERROR, messageRes, MessageDialogType.OneButton);
                    return;
                }
                // The account is taken from the sent parameters, not from the response.
                getPreferenceStore().setAccount(param.id, param.password, false);
                startTopActivity();
            }
        });
    }

    private void startTopActivity() {
        // The tutorial flag is cleared before leaving. TopActivity is then started with CLEAR_TOP
        // and this activity finishes, so any activities above an existing TopActivity in the task
        // are closed.
        getPreferenceStore().setTutorialRequired(false);
        Intent intent = new Intent(getApplicationContext(), TopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
