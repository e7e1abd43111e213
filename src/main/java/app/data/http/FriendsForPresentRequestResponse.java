/*
 * Gson model of one entry in the present-request friend list; @SerializedName binds each field to
 * its JSON key.
 */
package app.data.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * おねだりできるフレンド一覧の1件です.
 */
public class FriendsForPresentRequestResponse implements Serializable {

	// おねだりのリクエストで送るフレンドのID
	@SerializedName("friend_id")
	@Expose
	public String friendId;

	// 表示名
	@SerializedName("name")
	@Expose
	public String name;

	// 今おねだりできるか
	@SerializedName("requestable")
	@Expose
	public boolean requestable;

	/**
	 * If the requestable key is missing, the field keeps the Java default, false.
	 */
	public boolean isRequestable() {
		return this.requestable;
	}
}
