/*
 * Plays background music under a request count. Each requestPlay adds one request and starts a
 * looping MediaPlayer if none exists. Each releasePlay removes one request and stops the player
 * when the count reaches zero. Both calls do nothing while BGM is disabled in the preference
 * store. setBgmType swaps the track only while music is playing, and the Ads type selects no track
 * at all.
 */
package app.sound;

import android.content.Context;
import android.media.MediaPlayer;

import app.application.GBApplication;

import com.jalmetor.gomipoi.R;

public class BgmManager {

    /**
     * Chooses the raw resource in startPlayer. Ads maps to no track.
     */
    private BgmType bgmType;
    private Context context;
    private MediaPlayer player;
    /**
     * Number of outstanding play requests. Only a count of exactly zero after a release stops the
     * music.
     */
    private int playRequests;

    public enum BgmType {
        NORMAL,
        JIROKICHI,
        Ads
    }

    public BgmManager(Context context) {
        this.context = context;
        this.playRequests = 0;
        bgmType = BgmType.NORMAL;
    }

    private void startPlayer() {
        if (this.player == null) {
            int id = 0;
            switch (bgmType) {
                case NORMAL:
                    id = R.raw.gomi_bgm;
                    break;
                case JIROKICHI:
                    id = R.raw.jirokichi_bgm;
                    break;
                case Ads:
                    // Returns before a player is created, so player stays null and nothing plays.
                    return;
            }
            this.player = MediaPlayer.create(this.context, id);
            player.start();
            this.player.setLooping(true);
        }
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void requestPlay() {
        if (context == null) {
            return;
        }

        GBApplication application = (GBApplication) context;
        if (!application.getPreferenceStore().isBgmEnabled()) {
            return;
        }

        this.playRequests++;
        this.startPlayer();
    }

    public void setBgmType(BgmType type) {
        // Setting the current type again does not restart the track.
        if (bgmType.equals(type)) {
            return;
        }

        this.bgmType = type;
        // Restarts only if music is playing. Switching to Ads therefore silences it, while
        // switching from Ads back to NORMAL with player null does not start anything until the
        // next requestPlay.
        if (player != null) {
            stopPlayer();
            startPlayer();
        }
    }

    public void releasePlay() {
        // Unlike requestPlay, this has no null check for context, and context must be the
        // GBApplication.
        GBApplication application = (GBApplication) context;
        if (!application.getPreferenceStore().isBgmEnabled()) {
            return;
        }

        this.playRequests--;
        // With two requests, for example, one release leaves the count at 1 and the music keeps
        // playing.
        if (this.playRequests == 0) {
            this.stopPlayer();
        }
    }

    public void forceStop() {
        // Stops playback regardless of the remaining count, consuming one request if any is left.
        if (this.playRequests > 0) {
            this.playRequests--;
        }
        this.stopPlayer();
    }
}
