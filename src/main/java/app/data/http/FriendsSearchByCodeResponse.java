package app.data.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * フレンドコード検索で見つかったプレイヤーです.
 */
public class FriendsSearchByCodeResponse implements Serializable {

	// 見つかったプレイヤーのID
	@SerializedName("friend_id")
	@Expose
	public String friendId;

	// 表示名
	@SerializedName("name")
	@Expose
	public String name;
}
