/*
 * Plays sound effects through one SoundPool. Each SeData resource is loaded on its first play, and
 * the returned sound id is cached per SeData so later plays reuse it. Every play first checks the
 * SE setting.
 */
package app.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import app.application.GBApplication;
import app.define.SeData;

import java.util.EnumMap;
import java.util.Map;

/**
 * 効果音を再生します. 設定でSEが無効の間は鳴らしません.
 */
public class SePlayer {

    private final Context context;
    private final SoundPool soundPool;
    private final Map<SeData, Integer> soundIds = new EnumMap<>(SeData.class);

    public SePlayer(Context context) {
        this.context = context;
        this.soundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
    }

    public void play(SeData se) {
        // The cast requires the context to be the GBApplication instance.
        if (!((GBApplication) context).getPreferenceStore().isSeEnabled()) {
            return;
        }

        Integer soundId = soundIds.get(se);
        if (soundId == null) {
            soundId = soundPool.load(context, se.getResId(), 1);
            soundIds.put(se, soundId);
        }
        // Full volume on both channels, priority 1, no loop (0), normal rate.
        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
