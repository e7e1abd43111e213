/*
 * Keeps process-wide game services and reacts to app lifecycle callbacks from BaseApplication.
 * Managers for sound, music, preferences, life, layout scaling, game state and the save-data
 * connection are created lazily by their getters, and the UI-bound ones are dropped when the last
 * activity is destroyed. On start it syncs life time, creates a time checker and prepares an
 * interstitial ad. On resume it relays save-service callbacks to the current GameEventListener,
 * buffers a refresh or retry until one is set, and may register the device token. On stop it
 * detaches the save listener and stops time checks.
 */
package app.application;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.activity.TopActivity;
import app.activity.TutorialActivity;
import app.data.http.GomipoiGameSaveParam;
import app.data.http.RegisterDeviceTokenParam;
import app.define.FragmentEventCode;
import app.http.ConnectionManager;
import app.jni.JniBridge;
import app.layout.ScreenLayoutHelper;
import app.life.LifeManager;
import app.message.GameStateHolder;
import app.message.TimeChecker;
import app.preference.AppPreferences;
import app.service.SaveDataConnection;
import app.service.SaveDataListener;
import app.service.SaveDataService;
import app.sound.BgmManager;
import app.sound.SePlayer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalmetor.gomipoi.R;
import com.jalmetor.gomipoi.SplashActivity;

import common.activity.GBActivityBase;

import java.lang.ref.WeakReference;

import lib.application.BaseApplication;
import lib.util.callback.TimeCheckCallback;

public class GBApplication extends BaseApplication {

    /**
     * Replaced by a new instance on every onActivityStarted; showInterstitialAd needs that to have
     * run first.
     */
    public InterstitialAd interstitialAd;
    public int counter = 0;
    public boolean musicEnabled = true;
    /**
     * Gates showInterstitialAd; when false, nothing is shown and the BGM is not switched.
     */
    public boolean adsEnabled = true;
    /**
     * True from showing or opening an ad until onAdClosed; also set when the ad takes the user out
     * of the app.
     */
    public boolean adInProgress = false;

    /**
     * Filled from a string resource in onCreate, which runs before any activity starts, so it is
     * ready when the ad is built.
     */
    private String testAdUnitId;

    /**
     * Called after each start and after each close, so a fresh ad is requested for the next show.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    //  nativeメソッドを定義したクラスです.
    private JniBridge jniBridge = null;

    /**
     * Built lazily and cleared in onActivityDestroyed, so a call after the last activity ends
     * creates a fresh bridge.
     */
    public final JniBridge getJniBridge() {

        if( jniBridge == null) {
            jniBridge = new JniBridge(getApplicationContext());
        }
        return jniBridge;
    }

    //  画面サイズを格納。
    public int screenWidth = 0;
    private int screenHeight = 0;

    public final void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * True while either dimension is still 0, the same test getScreenLayoutHelper uses to decide
     * whether to cache.
     */
    public final boolean isScreenSizeUnset() {
        return screenWidth == 0 || screenHeight == 0;
    }

    private GameEventListener eventListener = null;

    /**
     * Registering a listener replays what arrived while none was set: first a deferred onRefresh,
     * then a stored RetryData, each delivered once and cleared. Passing null only clears the
     * listener.
     */
    public final void setEventListener(GameEventListener eventListener) {
        this.eventListener = eventListener;
        if(this.eventListener != null) {
            if(pendingUiRefresh) {
                this.eventListener.onRefresh();
                pendingUiRefresh = false;
            }
            if(pendingRetryData != null) {
                this.eventListener.onRetryPending(pendingRetryData);
                pendingRetryData = null;
            }
        }
    }
     
    private BgmManager bgmManager = null;
    private SePlayer soundManager = null;
    private AppPreferences preferenceStore = null;
    private LifeManager lifeManager = null;
    private ScreenLayoutHelper screenLayoutHelper = null;
    /**
     * Set by pauseAds and cleared by resumeAds; nothing else here reads it apart from isPaused.
     */
    private boolean paused = false;
    /**
     * Set true on each start and passed to native code as 1. It stays true through time checks
     * until native code reports the game active.
     */
    private boolean timeCheckPending = false;

    private GameStateHolder gameStateHolder = null;
    private SaveDataConnection saveDataConnection = null;

    private boolean pendingUiRefresh = false;
    private boolean hasPendingSave = false;
    /**
     * Only its presence matters for registration; the token actually sent is fetched from Firebase
     * at resume time.
     */
    private String pendingToken = null;
    private String pendingUrl = null;
    private String pushData = null;

    /**
     * Holds a failed retry that arrived while no event listener was set; setEventListener delivers
     * it.
     */
    private ConnectionManager.RetryData pendingRetryData = null;

    public final void setPendingToken(String pendingToken) {
        this.pendingToken = pendingToken;
    }

    public final void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    public final void setPushData(String pushData) {
        this.pushData = pushData;
    }

    public final void setHasPendingSave(boolean hasPendingSave) {
        this.hasPendingSave = hasPendingSave;
    }

    /**
     * Runs when the app's first started activity starts (see BaseApplication), so each return to
     * the foreground replaces the TimeChecker and the InterstitialAd with new instances.
     */
    @Override
    protected void onActivityStarted(WeakReference<Activity> activity) {

        super.onActivityStarted(activity);

        // SE
        getSoundManager();

        // LifeManagerの時間を合わせる
        getLifeManager().syncTime();

        // Marks the coming checks as the first ones after returning to the foreground.
        timeCheckPending = true;

        timeChecker = new TimeChecker(getApplicationContext(), new TimeCheckCallback() {
            @Override
            public void onTimeChecked(boolean success, Object data) {
                if(!success) {
                    //  TODO: エラーを表示すべき.
                    return;
                }

                // Runs only on a successful check. A failed check leaves timeCheckPending
                // unchanged, so the next success still reports 1.
                JniBridge.nativeOnCheckTime(timeCheckPending ? 1 : 0);
                if(JniBridge.nativeIsGameActive()) {
                    timeCheckPending = false;
                }
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(testAdUnitId);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // インタースティシャル広告の読み込みに失敗した場合に呼び出される。
            }

            @Override
            public void onAdLeftApplication() {
                // インタースティシャル広告の表示により、
                // バックグランドに移った場合に呼ばれるコールバック。
                adInProgress = true;
            }

            @Override
            public void onAdOpened() {
                // インタースティシャル広告が画面全体に表示された場合に呼ばれるコールバック。
                adInProgress = true;
            }

            @Override
            public void onAdClosed() {
                // インタースティシャル広告を閉じ、アプリ画面に戻った場合に呼ばれるコールバック。
                adInProgress = false;

                // BGM再生制御
                getBgmManager().setBgmType(BgmManager.BgmType.NORMAL);
                // Mirrors showInterstitialAd, which switched to the Ads track the same way.
                getBgmManager().releasePlay();
                getBgmManager().requestPlay();

                loadInterstitialAd();
            }
        });
        loadInterstitialAd();
    }

    /**
     * The save listener is set again on every resume because onActivityStopped clears it when the
     * app goes to the background.
     */
    @Override
    protected void onActivityResumed(WeakReference<Activity> activity) {

        super.onActivityResumed(activity);

        getJniBridge().onAppResumed();

        //  セーブデータサービスのリスナーを登録します.
        getSaveDataConnection().setListener(new SaveDataListener() {

            @Override
            public void onSyncReady() {
                if(eventListener != null) {
                    eventListener.onSyncCompleted();
                }
            }

            @Override
            public void onSaveCompleted(GomipoiGameSaveParam param) {

                if(eventListener != null) {
                    eventListener.onSaveCompleted(param);
                }
            }

            @Override
            public void onRetryFailed(ConnectionManager.RetryData retryData) {

                if(eventListener != null) {
                    eventListener.onRetryPending(retryData);
                }
                else {
                    //  コールバックリスナーが存在しない場合はバックアップする.
                    pendingRetryData = retryData;
                }
            }

            @Override
            public void onSaveFailed(final GomipoiGameSaveParam sentParam) {
                if(eventListener != null) {
                    eventListener.onSaveFailed(sentParam);
                }
            }
        });

        // The weak reference may be cleared. A null activity fails every instanceof test, so it
        // triggers a refresh like a normal screen but skips token registration.
        Activity resumedActivity = activity.get();

        // Top, splash and tutorial screens never request a UI refresh here. Any other screen
        // refreshes at once, or sets pendingUiRefresh for setEventListener to replay.
        if( !(resumedActivity instanceof TopActivity)
                && !(resumedActivity instanceof SplashActivity)
                && !(resumedActivity instanceof TutorialActivity)) {
            if(eventListener != null) {
                eventListener.onRefresh();
            }
            else {
                pendingUiRefresh = true;
            }
        }
        //	端末トークンを登録します
        if(resumedActivity != null && resumedActivity instanceof GBActivityBase) {

            // Registration needs three things: a pending token set through setPendingToken, the
            // static flag on TopActivity, and a non-null Firebase token. The token is handed to
            // the activity as a RegisterDeviceToken event.
            if(getPendingToken() != null) {

                if(TopActivity.tokenRegistrationEnabled) {

                    String token  = FirebaseInstanceId.getInstance().getToken();

                    if (token != null) {
                        ((GBActivityBase)resumedActivity).onFragmentEvent(
                                FragmentEventCode.RegisterDeviceToken.getValue(), new RegisterDeviceTokenParam(token));
                    }
                }
            }
        }

        //  時刻修正を一定時間毎に行います.
        if(timeChecker != null) {
            // Started on every resume and stopped on every stop, so checks run only while an
            // activity is in the foreground.
            timeChecker.start();
        }
    }

    @Override
    protected void onActivityStopped(WeakReference<Activity> activity) {

        getJniBridge().onAppStopped();

        //  リスナーを解除します.
        if(saveDataConnection != null) {
            // The next resume installs a new listener.
            saveDataConnection.setListener(null);
        }

        //  時刻修正を停止します.
        if(timeChecker != null) {
            timeChecker.stop();
        }

        super.onActivityStopped(activity);
    }

    /**
     * Fires when the app's last activity is destroyed. Music is stopped before its manager is
     * dropped.
     * lifeManager, gameStateHolder, saveDataConnection, pendingRetryData, hasPendingSave and
     * pushData are kept.
     */
    @Override
    protected void onActivityDestroyed(WeakReference<Activity> activity) {

        jniBridge = null;
        if(bgmManager != null) {
            bgmManager.releasePlay();
        }
        bgmManager = null;
        soundManager = null;
        preferenceStore = null;
        screenLayoutHelper = null;
        timeChecker = null;
        // Clearing the pending token means a relaunch skips device token registration until
        // setPendingToken is called again.
        pendingToken = null;
        pendingUrl = null;
        // With the listener gone, later refreshes and retries are buffered until a new screen
        // registers one.
        eventListener = null;

        super.onActivityDestroyed(activity);
    }

    public final SePlayer getSoundManager() {

        if( soundManager == null) {
            soundManager = new SePlayer(getApplicationContext());
        }
        return soundManager;
    }

    public final BgmManager getBgmManager() {

        if( bgmManager == null) {
            bgmManager = new BgmManager(getApplicationContext());
        }
        return bgmManager;
    }

    public final AppPreferences getPreferenceStore() {
        if(preferenceStore == null) {
            preferenceStore = new AppPreferences(getApplicationContext());
        }
        return preferenceStore;
    }

    public final LifeManager getLifeManager() {

        if(lifeManager == null) {
            lifeManager = new LifeManager(getApplicationContext());
        }
        return lifeManager;
    }

    /**
     * Until both sizes are set, each call returns a new, uncached helper built with zero
     * dimensions; after that, the first call caches one. A later setScreenSize does not rebuild
     * the cached helper; it is rebuilt only after onActivityDestroyed clears it.
     */
    public final ScreenLayoutHelper getScreenLayoutHelper() {

        if( screenLayoutHelper == null ) {
            //  画面サイズが未設定の場合は保持しない
            if( screenWidth == 0 || screenHeight == 0 ) {
                return new ScreenLayoutHelper(getApplicationContext(), screenWidth, screenHeight);
            } else {
                screenLayoutHelper = new ScreenLayoutHelper(getApplicationContext(), screenWidth, screenHeight);
            }
        }
        return screenLayoutHelper;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void pauseAds() {
        paused = true;
    }

    public final void resumeAds() {
        paused = false;
    }

    public final String getPendingToken() {
        return pendingToken;
    }

    public final String getPendingUrl() {
        return pendingUrl;
    }

    public final boolean hasPendingSave() {
        return hasPendingSave;
    }

    public final GameStateHolder getGameStateHolder() {
        if(gameStateHolder == null) {
            gameStateHolder = new GameStateHolder();
        }
        return gameStateHolder;
    }

    /**
     * Kept across activity destruction because onCreate binds the service through this connection
     * once per process.
     */
    public final SaveDataConnection getSaveDataConnection() {

        if(saveDataConnection == null) {
            saveDataConnection = new SaveDataConnection();
        }
        return saveDataConnection;
    }

    private TimeChecker timeChecker = null;

    public void setTimeCheckPending(boolean flag) {
        this.timeCheckPending = flag;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        //  サービスの接続を開始します.
        bindService(new Intent(getApplicationContext(), SaveDataService.class), getSaveDataConnection().getServiceConnection(), BIND_AUTO_CREATE);

        testAdUnitId = getResources().getString(R.string.gomipoi_android_test_interstitial);
    }

    static {
        //  AppModuleライブラリをロードします.
        System.loadLibrary("AppModule");
    }

    /**
     * Needs onActivityStarted to have created interstitialAd. When an ad is ready, it sets
     * adInProgress and switches BGM to the Ads track before showing; onAdClosed switches back and
     * loads the next ad. If no ad is loaded yet, it only logs.
     */
    public void showInterstitialAd() {

        if (adsEnabled) {
            // インタースティシャル広告の読み込みが完了していれば表示する。
            if (interstitialAd.isLoaded()) {
                adInProgress = true;

                // BGM再生制御
                getBgmManager().setBgmType(BgmManager.BgmType.Ads);
                getBgmManager().releasePlay();
                getBgmManager().requestPlay();

                interstitialAd.show();
            } else {
                Log.e("GBApp", "Can't load interstitial ad");
            }
        }
    }
}
