/*
 * Hosts the game screen: GameFragment and the game dialogs report back through showDialog,
 * onDialogResult and onFragmentEvent, and results go to the native engine through JniBridge or to
 * the server through getConnectionManager(). While resumed, the activity is the application's
 * GameEventListener, so refresh and save outcomes arrive here. Item dialogs are refreshed after
 * every buy or use, and a failed save is resent a fixed number of times before the engine is told
 * it ended.
 */
package app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.data.BookGarbageData;
import app.data.ItemDialogResponse;
import app.data.ListItemData;
import app.data.friend.IconCanSelectDialogResponse;
import app.data.http.FriendsForPresentRequestResponse;
import app.data.http.GomipoiGameSaveParam;
import app.data.http.GomipoiItemUseParam;
import app.data.http.GomipoiJirokichiBonusesParams;
import app.define.ChangeActivityCode;
import app.define.DialogCode;
import app.define.FragmentEventCode;
import app.define.FriendActionCode;
import app.define.ItemId;
import app.define.StageType;
import app.dialog.GameMenuDialog;
import app.dialog.IconCanSelectDialog;
import app.dialog.ItemBuyDialog;
import app.dialog.ItemBuyTicketDialog;
import app.dialog.ItemBuyTicketSuccessDialog;
import app.dialog.ItemDialog;
import app.dialog.ItemUseDialog;
import app.dialog.Notice4Dialog;
import app.dialog.PictureBookDialog;
import app.dialog.RecipeDialog;
import app.dialog.SynthesisDialog;
import app.dialog.define.MessageDialogType;
import app.fragment.GameFragment;
import app.http.ConnectionManager;
import app.application.GameEventListener;
import app.jni.JniBridge;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;
import common.dialog.BaseDialogFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * ゲーム画面です. GameFragmentを表示し、ゲーム中のダイアログの結果をエンジンとサーバーへ伝えます.
 */
public class GameActivity extends GBActivityBase implements GameEventListener {

	//	チケットアイテムの価格(ジェム)
	private static final int TICKET_PRICE = ItemId.TICKET.getPrice();

	//	セーブ失敗時に再送する回数
	private static final int SAVE_RETRY_LIMIT = 1;

	/**
	 * Set once in onCreate and read by others through isReturning.
	 */
	private boolean returning = false;
	private boolean rebuildRequired = false;
	/**
	 * Item picked for a ticket purchase; set by action 5 in onItemDialogResult and cleared after
	 * the ItemBuyTicket result, whichever button closed it.
	 */
	private ListItemData ticketItem;
	/**
	 * Resends made for the current save; reset to 0 after a save completes or finally fails.
	 */
	private int saveRetryCount = 0;

	@Override
	protected int getFragmentContainerId() {
		return R.id.layoutFragment;
	}

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		addFragment(GameFragment.newInstance(), GameFragment.getFragmentName(getApplicationContext()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//	再生成の場合はFragmentが戻るため、更新チェックは行いません.
		returning = savedInstanceState != null;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registering on resume and clearing on pause means application callbacks reach this
		// activity only while it is in the foreground.
		getGameApplication().setEventListener(this);
		//	ショップから戻ったときは開いているアイテムダイアログのジェム数を更新します.
		refreshItems();
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so no listener call lands on a pausing activity.
		getGameApplication().setEventListener(null);

		super.onPause();
	}

	public boolean isReturning() {
		return returning;
	}

	public void setRebuildRequired(boolean rebuildRequired) {
		this.rebuildRequired = rebuildRequired;
	}

	/**
	 * 部屋の変更が続いたときに広告を表示します.
	 */
	public void notifyRoomChanges() {
		getGameApplication().showInterstitialAd();
	}

	private GameFragment getGameFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutFragment);
		return fragment instanceof GameFragment ? (GameFragment) fragment : null;
	}

	// ダイアログ
	@Override
	public void showDialog(DialogCode code, Object data) {
		switch (code) {
			case Notice4:
				showDialogFragment(Notice4Dialog.newInstance(code.name()));
				break;
			case Item:
				showDialogFragment(ItemDialog.newInstance());
				break;
			case Synthesis:
				showDialogFragment(SynthesisDialog.newInstance(code.name()));
				break;
			case PictureBook:
				showDialogFragment(PictureBookDialog.newInstance());
				break;
			case GameMenu:
				showDialogFragment(GameMenuDialog.newInstance((ArrayList<StageType>) data));
				break;
			case BrokenBroom:
				showMessage(code, getString(R.string.message_broken_broom, (Integer) data), MessageDialogType.OneButton);
				break;
			case BrokenGarbageCan:
				showDialogFragment(IconCanSelectDialog.newInstance(code.name()));
				break;
			default:
				super.showDialog(code, data);
				break;
		}
	}

	@Override
	public void onDialogResult(BaseDialogFragment dialog, int resultCode, Object data) {
		switch (DialogCode.fromValue(dialog.getCode())) {
			case Item:
				onItemDialogResult((ItemDialog) dialog, (ItemDialogResponse) data);
				return;
			case ItemUse:
				// Result 1 confirms use; any result closes the dialog and refreshes the item pager
				// and gem count.
				if (resultCode == 1) {
					JniBridge.nativeUseItem(((ListItemData) data).itemCode.getValue());
				}
				closeAndRefreshItems(dialog);
				return;
			case ItemBuy:
				if (resultCode == 1) {
					ListItemData item = (ListItemData) data;
					JniBridge.nativeBuyItem(item.itemCode.getValue(), item.price);
				}
				closeAndRefreshItems(dialog);
				return;
			case ItemBuyTicket:
				// The dialog closes and items refresh first; refreshItems runs again after a
				// successful ticket purchase so the gem display updates.
				closeAndRefreshItems(dialog);
				if (resultCode == 1 && ticketItem != null
						&& JniBridge.nativeBuyItem(ticketItem.itemCode.getValue(), TICKET_PRICE)) {
					showDialogFragment(ItemBuyTicketSuccessDialog.newInstance());
					refreshItems();
				}
				// Cleared on every outcome so a later result cannot reuse a stale item.
				ticketItem = null;
				return;
			case Synthesis:
				onSynthesisResult(dialog, resultCode, data);
				return;
			case GameMenu:
				// The menu always closes and the game unlocks; result 1 also runs the chosen
				// action, e.g. 2 switches to PoikoRoom.
				dialog.dismiss();
				if (resultCode == 1) {
					onMenuAction((Integer) data);
				}
				unlockGameFragment();
				return;
			case Notice4:
				// The confirmation is stored, then the base handler still runs because this case
				// breaks rather than returns.
				getPreferenceStore().setNoticeConfirmed(true);
				break;
			case IconCan_Select:
				onIconCanSelectResult((IconCanSelectDialog) dialog, (IconCanSelectDialogResponse) data);
				return;
			default:
				break;
		}
		super.onDialogResult(dialog, resultCode, data);
	}

	private void onItemDialogResult(ItemDialog dialog, ItemDialogResponse response) {
		switch (response.getAction()) {
			// Action codes: 0 opens the shop, 1 the buy dialog, 2 the use dialog, 5 the ticket
			// dialog; any other code does nothing.
			case 0:
				//	ジェム枠: ショップへ
				dialog.unlockTouch();
				changeActivity(ChangeActivityCode.Exchange.getValue(), null);
				break;
			case 1:
				showDialogFragment(ItemBuyDialog.newInstance(response.getItem()));
				break;
			case 2:
				showDialogFragment(ItemUseDialog.newInstance(response.getItem()));
				break;
			case 5:
				ticketItem = response.getItem();
				showDialogFragment(ItemBuyTicketDialog.newInstance());
				break;
			default:
				break;
		}
	}

	private void onIconCanSelectResult(final IconCanSelectDialog dialog, IconCanSelectDialogResponse response) {
		switch (response.getAction()) {
			case USE_ITEM:
				//	ゴミ箱の強化・掃除はアイテムダイアログから行います.
				dialog.dismiss();
				showDialog(DialogCode.Item, null);
				break;
			case DATA_GET:
				// DATA_GET fills the dialog with the friends list from the response, then unlocks
				// it.
				getConnectionManager().getPresentFriends(new ConnectionManager.ResponseCallback() {
					@Override
					public void onResponse(boolean success, JSONObject data) {
						dialog.setFriends(readList(data, "friends", FriendsForPresentRequestResponse.class));
						dialog.unlockTouch();
					}
				});
				break;
			case GIMME:
				// GIMME sends a present request to the chosen friend; the dialog closes and the
				// game unlocks once any response arrives.
				getConnectionManager().requestPresent(response.getFriend().friendId, new ConnectionManager.ResponseCallback() {
					@Override
					public void onResponse(boolean success, JSONObject data) {
						dialog.dismiss();
						unlockGameFragment();
					}
				});
				break;
			default:
				dialog.unlockTouch();
				break;
		}
	}

	private void closeAndRefreshItems(BaseDialogFragment dialog) {
		dialog.dismiss();
		refreshItems();
	}

	/**
	 * 開いているアイテムダイアログの表示を更新し、タップを受け付けるようにします.
	 */
	private void refreshItems() {
		// Looks the item dialog up by the tag "ItemDialog"; when it is not shown, nothing happens.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("ItemDialog");
		if (fragment instanceof ItemDialog) {
			((ItemDialog) fragment).notifyPagerChanged();
			((ItemDialog) fragment).refreshGem();
		}
	}

	private void onSynthesisResult(BaseDialogFragment dialog, int resultCode, Object data) {
		// RecipeDialog reports under the Synthesis code; closing it leaves the synthesis dialog
		// open with no other effect.
		if (dialog instanceof RecipeDialog) {
			dialog.dismiss();
			return;
		}
		if (resultCode != 1) {
			//	3つ選ばれていない場合は何もしません.
			dialog.unlockTouch();
			return;
		}
		SynthesisDialog.SynthesisDialogResponse response = (SynthesisDialog.SynthesisDialogResponse) data;
		// Response code 2 opens the recipe list over the still-open synthesis dialog; any other
		// code synthesizes the three chosen items.
		if (response.code == 2) {
			dialog.unlockTouch();
			showDialogFragment(RecipeDialog.newInstance());
			return;
		}
		dialog.dismiss();
		unlockGameFragment();
		// The native call comes after the dialog closes and the game unlocks; each argument is the
		// garbage id read from a BookGarbageData.
		JniBridge.nativeSynthesize(idOf(response.garbage1), idOf(response.garbage2), idOf(response.garbage3));
	}

	private static int idOf(BookGarbageData data) {
		return data.getGarbageId().getId();
	}

	/**
	 * Action 0 closes the game screen; 1 to 3 change stage to DefaultRoom, PoikoRoom and Garden;
	 * others are ignored.
	 */
	private void onMenuAction(int action) {
		switch (action) {
			case 0:
				finish();
				break;
			case 1:
				JniBridge.nativeChangeStage(StageType.DefaultRoom.getValue());
				break;
			case 2:
				JniBridge.nativeChangeStage(StageType.PoikoRoom.getValue());
				break;
			case 3:
				JniBridge.nativeChangeStage(StageType.Garden.getValue());
				break;
			default:
				break;
		}
	}

	private void unlockGameFragment() {
		GameFragment fragment = getGameFragment();
		if (fragment != null) {
			fragment.unlockTouch();
		}
	}

	//	サーバーが付与したジェムをエンジンへ加えます.
	private final ConnectionManager.ResponseCallback addGrantedGems = new ConnectionManager.ResponseCallback() {
		@Override
		public void onResponse(boolean success, JSONObject data) {
			if (success) {
				JniBridge.nativeAddGem(data.optInt("gem"));
				refreshItems();
			}
		}
	};

	// Fragmentからのイベント
	@Override
	public void onFragmentEvent(int eventCode, Object eventData) {
		switch (FragmentEventCode.fromValue(eventCode)) {
			// Both events hand their param straight to the server and share addGrantedGems for the
			// reply.
			case PostItemUse:
				getConnectionManager().postItemUse((GomipoiItemUseParam) eventData, addGrantedGems);
				break;
			case Receive_JirokichiBonus:
				getConnectionManager().postJirokichiBonus((GomipoiJirokichiBonusesParams) eventData, addGrantedGems);
				break;
			default:
				super.onFragmentEvent(eventCode, eventData);
				break;
		}
	}

	// GameEventListener
	@Override
	public void onRefresh() {
		// A refresh from the application redraws the status views when GameFragment is present.
		GameFragment fragment = getGameFragment();
		if (fragment != null) {
			fragment.initStatusViews();
		}
	}

	@Override
	public void onRetryPending(ConnectionManager.RetryData retryData) {
		showMessage(DialogCode.ERROR, getString(R.string.message_connection_failed), MessageDialogType.OneButton);
	}

	@Override
	public void onSyncCompleted() {
	}

	@Override
	public void onSaveCompleted(GomipoiGameSaveParam param) {
		// A success resets the count so the next save starts with its full retry allowance.
		saveRetryCount = 0;
		JniBridge.nativeOnSaveCompleted();
	}

	@Override
	public void onSaveFailed(GomipoiGameSaveParam param) {
		//	一度だけ再送し、それでも失敗した場合は通知します.
		if (saveRetryCount < SAVE_RETRY_LIMIT) {
			// With SAVE_RETRY_LIMIT 1, the first failure resends (count 0 becomes 1) and the
			// second gives up, since 1 < 1 is false.
			saveRetryCount++;
			param.status = 1;
			getGameApplication().getSaveDataConnection().saveGameData(param);
			return;
		}
		saveRetryCount = 0;
		// Giving up still calls nativeOnSaveCompleted, so the engine sees the save as finished
		// either way before the error appears.
		JniBridge.nativeOnSaveCompleted();
		showMessage(DialogCode.ERROR, getString(R.string.message_save_failed), MessageDialogType.OneButton);
	}
}
