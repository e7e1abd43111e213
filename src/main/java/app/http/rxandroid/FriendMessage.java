/*
 * Holds one entry of the server's friend messages as Gson fills it, and turns it into display
 * text. buildMessage chooses a localized string by messageType and fills it with the matching
 * count fields. getDateText and getDate both parse sentAt with one pattern, so they always agree
 * on whether it parses. The remaining getters expose the flags and ids without changing them.
 */
package app.http.rxandroid;

import android.content.res.Resources;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalmetor.gomipoi.R;

import java.io.Serializable;
import java.util.Date;

import lib.date.DateUtils;

/**
 * フレンドメッセージです. サーバーの "messages" の1件をGsonで読みます.
 * 送信日時 sent_at はUTCの "yyyy-MM-dd'T'HH:mm:ss'Z'" です.
 * received が true の行はボーナス(message_type 1-5)で、accepted になるまで受け取れます(system_message_id で受け取り).
 * false の行は friend_id の相手への招待(message_type 6)で、can_invite の間だけ招待できます.
 */
public class FriendMessage implements Serializable {

	@SerializedName("system_message_id")
	@Expose
	public int systemMessageId;

	/**
	 * Read by message types 1 and 4 in buildMessage.
	 */
	@SerializedName("friendship_bonus_friend_count")
	@Expose
	public int friendshipBonusFriendCount;

	/**
	 * Read only by message type 1.
	 */
	@SerializedName("friendship_bonus_jewel_count")
	@Expose
	public int friendshipBonusJewelCount;

	// 新規登録ボーナス
	@SerializedName("new_comer_bonus_jewel_count")
	@Expose
	public int newComerBonusJewelCount;

	// 新規登録ボーナス紹介
	@SerializedName("invite_new_comer_bonus_jewel_count")
	@Expose
	public int inviteNewComerBonusJewelCount;

	// 送信日時
	@SerializedName("sent_at")
	@Expose
	public String sentAt;

	/**
	 * buildMessage handles only 1 to 6; other values show no text.
	 */
	@SerializedName("message_type")
	@Expose
	public int messageType;

	// 相手のフレンドID (招待の送り先)
	@SerializedName("friend_id")
	@Expose
	public String friendId;

	// 受け取ったメッセージか (falseは招待できる相手の行)
	@SerializedName("received")
	@Expose
	public boolean received;

	// ボーナスを受け取り済みか
	@SerializedName("accepted")
	@Expose
	public boolean accepted;

	// 今招待できるか
	@SerializedName("can_invite")
	@Expose
	public boolean canInvite;

	public int getSystemMessageId() {
		return this.systemMessageId;
	}

	/**
	 * Types 1 to 6 each pick a string, and type 4 reuses the friend count. Any other type returns
	 * an empty string.
	 */
	public final String buildMessage(Resources resources) {
		// Starts empty, so an unmatched type yields "" rather than null.
		String message = "";

		switch (messageType) {
			case 1:
				message = resources.getString(R.string.friend_message, this.friendshipBonusFriendCount, this.friendshipBonusJewelCount);
				break;
			case 2:
				message = resources.getString(R.string.friend_chara_bonus_message);
				break;
			case 3:
				message = resources.getString(R.string.friend_stage_bonus_message);
				break;
			case 4:
				// Type 4 uses the friend count as its only format argument and no jewel count.
				message = resources.getString(R.string.friend_message_bonus_ticket, this.friendshipBonusFriendCount);
				break;
			case 5:
				message = resources.getString(R.string.friend_new_comer_bonus, this.newComerBonusJewelCount);
				break;
			case 6:
				message = resources.getString(R.string.friend_invite_new_comer_bonus, this.inviteNewComerBonusJewelCount);
				break;

		}

		return message;
	}

	/**
	 * Elapsed time from sentAt to now. If sentAt fails to parse to a date, the result is an empty
	 * string.
	 */
	final public String getDateText() {

		// 現在日時
		Date currentDate = new Date();

		// 送信日時yyyy-MM-dd'T'kk:mm:ss'Z'
		Date sendDate = DateUtils.parse(sentAt, "yyyy-MM-dd'T'kk:mm:ss'Z'");
		// A null result from DateUtils.parse is the only failure case handled here.
		if (sendDate != null) {

			// 日時差を取得
			long elapsedMillis = currentDate.getTime() - sendDate.getTime();
			// Integer division truncates. 47 hours gives 1 day, "1日前". 5 h 30 min gives "5時間前".
			// Under one hour, or a send time after now, gives "1時間以内".
			long day = elapsedMillis / (1000 * 60 * 60 * 24);

			String text = "";
			// １日以内ならx時間前、一日を超えたならx日前とする
			if (day <= 0) {
				// Reached only when less than one full day has passed, so a positive hour count
				// here runs from 1 to 23.
				long hour = elapsedMillis / (1000 * 60 * 60);
				if (hour <= 0) {
					text = "1時間以内";
				} else {
					text = String.valueOf(hour) + "時間前";
				}
			} else {
				text = String.valueOf(day) + "日前";
			}

			return text;
		} else
			return "";
	}

	public int getMessageType() {
		return this.messageType;
	}

	/**
	 * Uses the same pattern as getDateText, so this is null in the cases where getDateText returns
	 * an empty string.
	 */
	final public Date getDate() {
		return DateUtils.parse(this.sentAt, "yyyy-MM-dd'T'kk:mm:ss'Z'");
	}

	public boolean isReceived() {
		return this.received;
	}

	public boolean canInvite() {
		return this.canInvite;
	}

	// ボーナスがまだ受け取れるか
	public boolean canAccept() {
		// Checks accepted only, so a row with received false also reports true unless accepted is
		// set.
		return !this.accepted;
	}
}
