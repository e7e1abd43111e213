/*
 * Runs the lottery screen: LotteryFragment asks for result dialogs through showDialog, sends
 * prizes as fragment events and calls loadRewardedAd for the ad lottery. A prize is posted with
 * patchUserAppsJewel, and only a successful reply adds gems to the engine and records the day in
 * the preference store, using the ad-lottery date when isAdLottery is set. The rewarded ad reports
 * back to the same fragment, which spins again after a reward.
 */
package app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.data.http.UserAppJewelParam;
import app.define.DialogCode;
import app.define.FragmentEventCode;
import app.dialog.LotteryResultGetDialog;
import app.dialog.LotteryResultZeroDialog;
import app.dialog.define.MessageDialogType;
import app.fragment.LotteryFragment;
import app.http.ConnectionManager;
import app.jni.JniBridge;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;
import common.dialog.BaseDialogFragment;

import org.json.JSONObject;

/**
 * くじ画面です. LotteryFragmentを表示し、くじの結果をサーバーへ送り、広告くじのリワード広告を扱います.
 */
public class LotteryActivity extends GBActivityBase {

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		addFragment(LotteryFragment.newInstance(), LotteryFragment.getFragmentName(getApplicationContext()));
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

	/**
	 * リワード広告を読み込んで表示します. 見終わって閉じたときはonAdFinished(true)の後に広告くじを回し、
	 * 読み込めなかったときはonAdFinished(false)を呼びます.
	 */
	public void loadRewardedAd(final LotteryFragment fragment) {
		// A new RewardedVideoAd is built on every call, so each request has its own listener and
		// its own rewarded flag.
		final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(this);
		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

			// Set by onRewarded and read when the ad closes, so closing without a reward reports
			// false and does not spin.
			private boolean rewarded = false;

			@Override
			public void onRewardedVideoAdLoaded() {
				// The ad is shown as soon as it loads, with no separate show step.
				rewardedVideoAd.show();
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				fragment.onAdFinished(false);
			}

			@Override
			public void onRewarded() {
				rewarded = true;
			}

			@Override
			public void onRewardedVideoAdClosed() {
				fragment.onAdFinished(rewarded);
				if (rewarded) {
					fragment.unlockTouch();
					fragment.spin(true, true);
				}
			}
		});
		rewardedVideoAd.loadAd(getString(R.string.gomipoi_android_test_rewarded), new AdRequest.Builder().build());
	}

	// ダイアログ
	@Override
	public void showDialog(DialogCode code, Object data) {
		switch (code) {
			case LotteryFinish: {
				// data must be the number won; 0 or below shows the zero-result dialog, while e.g.
				// 3 shows the get dialog with 3.
				int count = (Integer) data;
				if (count > 0) {
					showDialogFragment(LotteryResultGetDialog.newInstance(code.name(), count, true));
				} else {
					showDialogFragment(LotteryResultZeroDialog.newInstance(code.name()));
				}
				break;
			}
			case RewardedVideoLoadFailed:
				showMessage(code, getString(R.string.message_rewarded_video_load_failed), MessageDialogType.OneButton);
				break;
			default:
				super.showDialog(code, data);
				break;
		}
	}

	// Fragmentからのイベント
	@Override
	public void onFragmentEvent(int eventCode, Object eventData) {
		switch (FragmentEventCode.fromValue(eventCode)) {
			case CloseConnectionDialog:
				closeConnectionDialog();
				break;
			case PatchUserAppsJewel:
				patchUserAppsJewel((UserAppJewelParam) eventData);
				break;
			default:
				super.onFragmentEvent(eventCode, eventData);
				break;
		}
	}

	/**
	 * くじで当たった宝石をサーバーへ送ります. 成功したら付与された宝石をエンジンへ加え、くじを引いた日を保存します.
	 */
	private void patchUserAppsJewel(final UserAppJewelParam param) {
		getConnectionManager().patchUserAppsJewel(param, new ConnectionManager.ResponseCallback() {
			@Override
			public void onResponse(boolean success, JSONObject data) {
				// On failure nothing is saved, so neither gems nor the draw date change.
				if (!success) {
					showMessage(DialogCode.ERROR, getString(R.string.message_connection_failed), MessageDialogType.OneButton);
					return;
				}
				// The gem amount comes from the server's reply (0 when the gem field is absent),
				// not from the param.
				JniBridge.nativeAddGem(data.optInt("gem"));
				// The date goes to the ad-lottery or the normal lottery slot, so each kind keeps
				// its own draw day.
				if (param.isAdLottery) {
					getPreferenceStore().setAdLotteryDate(param.date);
				} else {
					getPreferenceStore().setLotteryDate(param.date);
				}
			}
		});
	}
}
