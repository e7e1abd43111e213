/*
 * Gson model shared by friend and invite-target rows. The two kinds differ only by the transient
 * inviteTarget flag, which parsing never fills and the reader must set.
 */
package app.data.http;

import android.content.res.Resources;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalmetor.gomipoi.R;

/**
 * フレンド一覧の1件です. サーバーの "friends" と "invite_targets" の1件をGsonで読みます.
 * 招待対象の行は inviteTarget を立てて、フレンドの後ろに並べます.
 */
public class GomipoiFriendsResponse {

	// レベル帯の幅
	private static final int LEVEL_BAND = 10;

	@SerializedName("friend_id")
	@Expose
	public String friendId;

	// 表示名
	@SerializedName("name")
	@Expose
	public String name;

	@SerializedName("level")
	@Expose
	public int level;

	// 生命の残量(%)
	@SerializedName("life")
	@Expose
	public int life;

	// 今招待できるか(招待対象のみ)
	@SerializedName("can_invite")
	@Expose
	public boolean canInvite;

	// 招待対象か(JSONには無く、読んだ側が立てます)
	public transient boolean inviteTarget;

	public boolean isInviteTarget() {
		return this.inviteTarget;
	}

	public boolean canInvite() {
		// Both flags are required, so a friend row answers false even if its JSON carried
		// can_invite true.
		return this.inviteTarget && this.canInvite;
	}

	/**
	 * レベル帯の表記です. レベル1〜9は "Lv.1〜9"、10〜19は "Lv.10〜19" になります.
	 */
	public CharSequence getLevelText(Resources resources) {
		// Integer division floors the level to its band. Level 15 gives the arguments 10 and 19;
		// levels 0 to 9 give 0, so the lower bound is raised to 1.
		int low = (this.level / LEVEL_BAND) * LEVEL_BAND;
		return resources.getString(R.string.friend_list_level_band, Math.max(low, 1), low + LEVEL_BAND - 1);
	}

	public CharSequence getLifeText() {
		return this.life + "%";
	}
}
