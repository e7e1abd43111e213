/*
 * Drives the friend screen: FriendListFragment and the search and message dialogs call in here,
 * each request goes through getConnectionManager(), and each callback pushes parsed results into
 * whichever fragment or dialog is still attached. Fragments are looked up fresh in every callback,
 * so a response arriving after the screen changed skips the update. After an invite, delete or
 * apply, the friend list and ranking are reloaded, and the messages too while their dialog is
 * open.
 */
package app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.data.friend.FriendMessageDialogResponse;
import app.data.friend.SearchResponse;
import app.data.http.FriendsSearchByCodeResponse;
import app.data.http.GomipoiFriendsRankResponse;
import app.data.http.GomipoiFriendsResponse;
import app.define.DialogCode;
import app.define.FriendActionCode;
import app.dialog.FriendMessageDialog;
import app.dialog.SearchFriendDialog;
import app.dialog.define.MessageDialogType;
import app.fragment.FriendListFragment;
import app.http.ConnectionManager;
import app.http.rxandroid.FriendMessage;
import app.jni.JniBridge;

import com.google.gson.Gson;
import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;
import common.dialog.BaseDialogFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * フレンド画面です. FriendListFragmentを表示し、フレンドの通信と、検索・メッセージのダイアログの結果を扱います.
 */
public class FriendActivity extends GBActivityBase {

	/**
	 * Used only to turn a search response into FriendsSearchByCodeResponse.
	 */
	private final Gson gson = new Gson();

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		addFragment(FriendListFragment.newInstance(), FriendListFragment.getFragmentName(getApplicationContext()));
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.layoutFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common);
	}

	private FriendListFragment getFriendListFragment() {
		// Returns null when the container holds another fragment or none, so every caller
		// null-checks.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutFragment);
		return fragment instanceof FriendListFragment ? (FriendListFragment) fragment : null;
	}

	private FriendMessageDialog getFriendMessageDialog() {
		// Finds the dialog by the name of the FriendMessage code; returns null when it is closed
		// or not yet attached.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(DialogCode.FriendMessage.name());
		return fragment instanceof FriendMessageDialog ? (FriendMessageDialog) fragment : null;
	}

	private void showConnectionError() {
		showMessage(DialogCode.ERROR, R.string.message_connection_failed, MessageDialogType.OneButton);
	}

	/**
	 * フレンドと招待対象を読み、フレンド一覧へ表示してタップのロックを解除します.
	 */
	public void loadFriends() {
		getConnectionManager().getFriends(new ConnectionManager.ResponseCallback() {
			@Override
			public void onResponse(boolean success, JSONObject data) {
				// Unlocking before the success check means a failed load never leaves the list
				// locked.
				unlockCurrentFragment();
				if (!success) {
					showConnectionError();
					return;
				}
				// Friends come first, then invite targets flagged with inviteTarget = true are
				// appended; e.g. 3 friends and 2 targets give a 5-item list with the flag set on
				// the last 2.
				List<GomipoiFriendsResponse> list = readList(data, "friends", GomipoiFriendsResponse.class);
				for (GomipoiFriendsResponse target : readList(data, "invite_targets", GomipoiFriendsResponse.class)) {
					target.inviteTarget = true;
					list.add(target);
				}
				if (getFriendListFragment() != null) {
					getFriendListFragment().setFriends(list);
				}
			}
		});
	}

	public void loadRanking() {
		getConnectionManager().getFriendRanking(new ConnectionManager.ResponseCallback() {
			@Override
			public void onResponse(boolean success, JSONObject data) {
				// Ranking failures are silent and do not touch the lock; loadFriends handles
				// unlocking.
				if (success && getFriendListFragment() != null) {
					getFriendListFragment().setRanking(readList(data, "ranking", GomipoiFriendsRankResponse.class));
				}
			}
		});
	}

	/**
	 * 自分のフレンドコードを読み、コードとQRコードの画面へ進みます.
	 */
	public void loadFriendCode() {
		getConnectionManager().getFriendCode(new ConnectionManager.ResponseCallback() {
			@Override
			public void onResponse(boolean success, JSONObject data) {
				FriendListFragment fragment = getFriendListFragment();
				// The lock is released only on failure or a missing fragment; on success control
				// passes to showFriendCode with the lock still held.
				if (!success || fragment == null) {
					unlockCurrentFragment();
					if (!success) {
						showConnectionError();
					}
					return;
				}
				fragment.showFriendCode(data.optString("code"));
			}
		});
	}

	/**
	 * 一覧やメッセージの行の招待・削除をサーバーへ送り、終わったら表示を読み直します.
	 */
	public void onFriendAction(FriendActionCode action, String friendId) {
		ConnectionManager.ResponseCallback callback = new ConnectionManager.ResponseCallback() {
			@Override
			public void onResponse(boolean success, JSONObject data) {
				// A failure is reported, but the reloads still run, so the screen shows the
				// server's current state either way.
				if (!success) {
					showConnectionError();
				}
				loadFriends();
				loadRanking();
				// Messages are reloaded only while the message dialog is open, because
				// loadMessages writes into that dialog.
				if (getFriendMessageDialog() != null) {
					loadMessages();
				}
			}
		};
		switch (action) {
			case INVITE:
				getConnectionManager().inviteFriend(friendId, callback);
				break;
			case DELETE:
				getConnectionManager().deleteFriend(friendId, callback);
				break;
			default:
				// Actions other than INVITE and DELETE send nothing; only the lock is released.
				unlockCurrentFragment();
				break;
		}
	}

	/**
	 * メッセージを読み、開いているメッセージダイアログへ表示してタップのロックを解除します.
	 */
	private void loadMessages() {
		getConnectionManager().getFriendMessages(new ConnectionManager.ResponseCallback() {
			@Override
			public void onResponse(boolean success, JSONObject data) {
				FriendMessageDialog dialog = getFriendMessageDialog();
				if (dialog == null) {
					return;
				}
				dialog.unlockTouch();
				if (!success) {
					showConnectionError();
					return;
				}
				// The parsed list goes into FriendMessageDialog's static messages field, shared by
				// every instance, before the dialog is asked to redraw.
				FriendMessageDialog.messages = readList(data, "messages", FriendMessage.class);
				dialog.showMessages(null);
			}
		});
	}

	// ダイアログ
	@Override
	public void showDialog(DialogCode code, Object data) {
		switch (code) {
			case SearchFriend:
				showDialogFragment(SearchFriendDialog.newEmpty());
				break;
			case FriendMessage:
				// The dialog is shown before the request so getFriendMessageDialog can find it
				// when the response arrives.
				showDialogFragment(FriendMessageDialog.newInstance(code.name()));
				loadMessages();
				break;
			default:
				super.showDialog(code, data);
				break;
		}
	}

	@Override
	public void onDialogResult(BaseDialogFragment dialog, int resultCode, Object data) {
		switch (DialogCode.fromValue(dialog.getCode())) {
			case SearchFriend:
				onSearchResult((SearchFriendDialog) dialog, (SearchResponse) data);
				return;
			case FriendMessage:
				// Only result 1 carries a message action; other results fall through to the base
				// handler.
				if (resultCode == 1) {
					onMessageAction((FriendMessageDialogResponse) data);
					return;
				}
				break;
			default:
				break;
		}
		super.onDialogResult(dialog, resultCode, data);
	}

	// 検索はコードで探して結果をダイアログへ返し、APPLYはフレンド申請をして一覧を読み直します.
	private void onSearchResult(final SearchFriendDialog dialog, SearchResponse response) {
		// APPLY sends a friend request for the code; any other action searches by that code
		// instead.
		if (response.getAction() == FriendActionCode.APPLY) {
			getConnectionManager().applyFriend(response.getCode(), new ConnectionManager.ResponseCallback() {
				@Override
				public void onResponse(boolean success, JSONObject data) {
					if (!success) {
						dialog.unlockTouch();
						// An already_friend error gets its own message; every other failure shows
						// the connection message.
						showMessage(DialogCode.ERROR, "already_friend".equals(data.optString("error"))
								? R.string.friend_apply_already : R.string.message_connection_failed, MessageDialogType.OneButton);
						return;
					}
					// Success closes the dialog and refreshes both list and ranking.
					dialog.dismiss();
					loadFriends();
					loadRanking();
				}
			});
			return;
		}
		getConnectionManager().searchFriend(response.getCode(), new ConnectionManager.ResponseCallback() {
			@Override
			public void onResponse(boolean success, JSONObject data) {
				dialog.unlockTouch();
				if (success) {
					dialog.showResult(gson.fromJson(data.toString(), FriendsSearchByCodeResponse.class));
				} else if ("not_found".equals(data.optString("error"))) {
					dialog.showResult(null);
				} else {
					showConnectionError();
				}
			}
		});
	}

	// 受け取りはボーナスの宝石をエンジンへ加え、招待・削除は一覧の操作と同じです.
	private void onMessageAction(FriendMessageDialogResponse response) {
		final FriendMessage message = response.getMessage();
		switch (response.getAction()) {
			case RECEIVE:
				getConnectionManager().receiveFriendMessage(message.getSystemMessageId(), new ConnectionManager.ResponseCallback() {
					@Override
					public void onResponse(boolean success, JSONObject data) {
						if (success) {
							// The gem amount comes from the server's gem field, 0 when the field
							// is absent.
							JniBridge.nativeAddGem(data.optInt("gem"));
						} else {
							showConnectionError();
						}
						// Messages reload after success or failure, which also unlocks the
						// dialog's touch.
						loadMessages();
					}
				});
				break;
			default:
				// INVITE and DELETE from a message reuse the list action path, keyed by the
				// message's friendId.
				onFriendAction(response.getAction(), message.friendId);
				break;
		}
	}
}
