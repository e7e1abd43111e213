/*
 * Wraps the native game engine. Instance methods forward lifecycle, loop and touch calls
 * one-to-one to private natives, while public static natives let any code read or change engine
 * state without an instance. Engine reports go through post, which queues a lambda on the main
 * looper and looks up the callback only when the lambda runs. Save requests take their own route
 * to the application's save connection. The constructor must run first, because it passes the
 * files directory to nativeInit and sets the context that requestSave needs.
 */
package app.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.application.GBApplication;
import app.data.http.GomipoiGameSaveParam;
import app.define.GarbageId;

/**
 * ゲームエンジン(libAppModule)との橋渡し.
 * The engine keeps the game state in a file of the app's files dir. Its reports arrive on the
 * private static methods at the bottom (called from native code on the calling thread) and are
 * handed to the current JniCallback on the main thread.
 */
public class JniBridge {

    /** 通知先(nullの場合は通知しない). */
    private static volatile JniCallback callback = null;

    /** セーブ要求の渡し先(GBApplication). */
    private static Context appContext = null;

    /**
     * Both static fields are shared by every instance. Constructing a second bridge replaces
     * appContext and calls nativeInit again.
     */
    public JniBridge(Context context) {
        appContext = context.getApplicationContext();
        nativeInit(context.getFilesDir().getAbsolutePath());
    }

    /**
     * Events already queued but not yet run go to this new callback, because post reads the field
     * at delivery time. Passing null drops later events without error.
     */
    public void setCallback(JniCallback callback) {
        JniBridge.callback = callback;
    }

    /** アプリ復帰: エンジンの時計を再開. */
    public void onAppResumed() {
        nativeOnAppResumed();
    }

    /** アプリ停止: 状態を保存してループを止める. */
    public void onAppStopped() {
        nativeOnAppStopped();
    }

    // ----------------------------------------------------------------------------------------
    // ゲーム操作

    /** 更新チェック(ゲームループ開始). */
    public void checkUpdate() {
        nativeCheckUpdate();
    }

    /** View解放(タッチ中の掃除を終える). */
    public void clearView() {
        nativeClearView();
    }

    public void pause() {
        nativePause();
    }

    public void stopLoop() {
        nativeStopLoop();
    }

    /** 再構築(ゲームループ再開). */
    public void rebuild() {
        nativeRebuild();
    }

    /** 撮影画像を閉じた(一時停止解除). */
    public void onCaptureClosed() {
        nativeOnCaptureClosed();
    }

    public void touchDown(float x, float y) {
        nativeTouchDown(x, y);
    }

    public void touchUp() {
        nativeTouchUp();
    }

    public void touchMove(float x, float y) {
        nativeTouchMove(x, y);
    }

    // ----------------------------------------------------------------------------------------
    // native

    private static native void nativeInit(String filesDir);
    private static native void nativeOnAppResumed();
    private static native void nativeOnAppStopped();
    private static native void nativeCheckUpdate();
    private static native void nativeClearView();
    private static native void nativePause();
    private static native void nativeStopLoop();
    private static native void nativeRebuild();
    private static native void nativeOnCaptureClosed();
    private static native void nativeTouchDown(float x, float y);
    private static native void nativeTouchUp();
    private static native void nativeTouchMove(float x, float y);

    /**
     * Static and public, so screens can call these without holding a JniBridge instance.
     */
    public static native double nativeGetFullness();
    public static native int nativeGetGem();
    public static native void nativeAddGem(int gem);
    public static native int nativeGetLevel();
    public static native int nativeGetMaxLevel();
    public static native int nativeGetPoint();
    public static native int nativeGetCurrentGarbageCanType();
    public static native int nativeGetCurrentStage();
    public static native int nativeGetExperiencePoint();
    public static native int nativeGetNextLevelRequiredPoint();
    public static native int nativeGetGarbageBonus(int garbageId);
    public static native int nativeGetItemOwnCount(int itemCode);
    public static native boolean nativeIsBonusTime();
    public static native boolean nativeIsUsedZDrink();
    public static native boolean nativeIsUsedDrop();
    public static native boolean nativeIsGameActive();
    public static native void nativeOnCheckTime(int start);
    public static native String nativeGetCurrentDate();

    /** アイテムを1つ使う. 持っていない、または今は使えないとき false. */
    public static native boolean nativeUseItem(int itemCode);
    /** アイテムを1つ買う. ジェムが足りないとき false. */
    public static native boolean nativeBuyItem(int itemCode, int price);
    /** 3種類のゴミを合成する. できたゴミのID、レシピに無い組み合わせや足りないときは -1. */
    public static native int nativeSynthesize(int garbageId1, int garbageId2, int garbageId3);
    public static native int nativeGetGarbageCount(int garbageId);
    /** 一度でも手に入れたか. */
    public static native boolean nativeIsGarbageOpened(int garbageId);
    public static native boolean nativeIsGarbageNew(int garbageId);
    public static native void nativeClearGarbageNew(int garbageId);
    /** 部屋に出しているか(ItemCode POIKO, OTON, KOTATSU). */
    public static native boolean nativeIsItemInUse(int itemCode);
    /** ステージを変える. 鍵が無いステージは false. */
    public static native boolean nativeChangeStage(int stage);
    public static native void nativeOnSaveCompleted();
    public static native void nativeOnSurfaceCreated();
    public static native void nativeOnSurfaceChanged(int width, int height);
    public static native void nativeOnDrawFrame();

    // ----------------------------------------------------------------------------------------
    // エンジンからの通知(native側から呼ばれる)

    private interface Event {
        void deliver(JniCallback callback);
    }

    /** メインスレッドで、その時点の通知先に渡す. */
    private static void post(final Event event) {
        // A fresh Handler on the main looper lets native code report from any thread. Each report
        // is queued in call order behind work already on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Read once into a local so that a concurrent setCallback cannot swap the receiver
            // between the null check and the call. When no callback is set, the event is lost and
            // not buffered.
            JniCallback current = callback;
            if (current != null) {
                event.deliver(current);
            }
        });
    }

    private static void onGameReady() {
        post(c -> c.onGameReady());
    }

    /**
     * Parameters are final and captured by value, so the callback gets the value from the moment
     * of the report, not a later one.
     */
    private static void updateGauge(final double rate) {
        post(c -> c.updateGauge(rate));
    }

    private static void setGemCount(final int gemCount) {
        post(c -> c.setGemCount(gemCount));
    }

    private static void showPointEffect(final int point) {
        post(c -> c.showPointEffect(point));
    }

    private static void showGetEffect(final int count) {
        post(c -> c.showGetEffect(count));
    }

    private static void showCombo(final int num, final int rate) {
        post(c -> c.showCombo(num, rate));
    }

    private static void showBrokenBroom(final int rate) {
        post(c -> c.showBrokenBroom(rate));
    }

    private static void showBrokenGarbageCan() {
        post(c -> c.showBrokenGarbageCan());
    }

    private static void updateLevel(final int level) {
        post(c -> c.updateLevel(level));
    }

    private static void useRoomSecret(final int secretType) {
        post(c -> c.useRoomSecret(secretType));
    }

    private static void receiveJirokichiBonus(final int bonus) {
        post(c -> c.receiveJirokichiBonus(bonus));
    }

    private static void setJirokichiMode(final boolean useJirokichiMode) {
        post(c -> c.setJirokichiMode(useJirokichiMode));
    }

    /**
     * All five values are forwarded unchanged. saveLastTime is passed through as the String the
     * engine gave.
     */
    private static void showSaveData(final int memoryNum, final int unlockNum, final String saveLastTime,
                                     final int saveLastLevel, final int saveLastGem) {
        post(c -> c.showSaveData(memoryNum, unlockNum, saveLastTime, saveLastLevel, saveLastGem));
    }

    private static void hideSaveData() {
        post(c -> c.hideSaveData());
    }

    private static void onMessage(final String type) {
        post(c -> c.onMessage(type));
    }

    private static void showSynthesisSuccess(final int garbageId) {
        // The id is converted on the engine's thread before posting, so the callback receives a
        // GarbageId and not the raw int.
        final GarbageId garbage = GarbageId.fromId(garbageId);
        post(c -> c.showSynthesisSuccess(garbage));
    }

    private static void changeRoomBackground(final int stageType) {
        post(c -> c.changeRoomBackground(stageType));
    }

    private static void updateBonusTime(final int time) {
        post(c -> c.updateBonusTime(time));
    }

    private static void updatePoint(final int point) {
        post(c -> c.updatePoint(point));
    }

    /** セーブ要求: メインスレッドでセーブデータサービスへ渡す. */
    private static void requestSave(final int point, final int gem, final int level, final String itemData) {
        // Skips the callback entirely, so saves are passed on even when no screen is listening.
        // The cast requires the application object to be a GBApplication, and appContext must
        // already be set by the constructor.
        new Handler(Looper.getMainLooper()).post(() ->
                ((GBApplication) appContext).getSaveDataConnection().saveGameData(new GomipoiGameSaveParam(point, gem, level, itemData)));
    }
}
