/*
 * Gson model of one friend ranking row, with plain getters for display.
 */
package app.data.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * フレンドランキングの1件です. サーバーの "ranking" の1件をGsonで読みます.
 */
public class GomipoiFriendsRankResponse {

	@SerializedName("rank")
	@Expose
	public int rank;

	// 保存されたポイント
	@SerializedName("points")
	@Expose
	public int points;

	@SerializedName("name")
	@Expose
	public String name;

	// 名前の下に出す文字
	@SerializedName("extra")
	@Expose
	public String extra;

	public int getRank() {
		return this.rank;
	}

	public int getPoints() {
		return this.points;
	}

	public String getName() {
		return this.name;
	}

	public CharSequence getExtraString() {
		// A missing or null extra reads as an empty string, so the row never shows null text.
		return this.extra != null ? this.extra : "";
	}
}
