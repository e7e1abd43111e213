package app.jni;

import app.define.GarbageId;

/**
 * エンジン(libAppModule)からの通知.
 * JniBridge delivers every method on the main thread, and only to the callback set by
 * JniBridge.setCallback.
 */
public interface JniCallback {

    /** ゲームループ開始. */
    void onGameReady();

    /** ゴミ箱の満杯率(0.0-1.0). */
    void updateGauge(double rate);

    /** 所持ジェム数. */
    void setGemCount(int gemCount);

    /** 一回の掃除で得たポイント. */
    void showPointEffect(int point);

    /** 一回のタッチで集めたゴミの数. */
    void showGetEffect(int count);

    /** コンボ数と倍率(%). */
    void showCombo(int num, int rate);

    /** ほうき破損. */
    void showBrokenBroom(int rate);

    /** ゴミ箱破損. */
    void showBrokenGarbageCan();

    /** レベル. */
    void updateLevel(int level);

    /** 部屋の秘密(0-5)の使用. */
    void useRoomSecret(int secretType);

    /** jirokichiボーナス受け取り. */
    void receiveJirokichiBonus(int bonus);

    /** jirokichiモード切替. */
    void setJirokichiMode(boolean useJirokichiMode);

    /** セーブ完了表示. */
    void showSaveData(int memoryNum, int unlockNum, String saveLastTime, int saveLastLevel, int saveLastGem);

    /** セーブ完了非表示. */
    void hideSaveData();

    /** メッセージ. */
    void onMessage(String type);

    /** 合成成功. */
    void showSynthesisSuccess(GarbageId garbageId);

    /** 部屋(StageTypeの値)の変更. */
    void changeRoomBackground(int stageType);

    /** ボーナスタイム残り秒数(負の値はボーナスタイムなし). */
    void updateBonusTime(int time);

    /** 所持ポイント. */
    void updatePoint(int point);
}
