/*
 * Runs the gem shop: ShopFragment picks a pack, showDialog(BuyGem) asks for confirmation showing
 * the pack's gem count and price, and a confirming answer in onDialogResult starts purchase. The
 * ShopItem travels as the dialog's data, so the same object reaches the purchase call. Gems are
 * added to the engine only after PurchaseManager reports payment.
 */
package app.activity;

import android.os.Bundle;

import app.billing.PurchaseManager;
import app.data.ShopItem;
import app.define.DialogCode;
import app.dialog.MessageDialog;
import app.dialog.define.MessageDialogType;
import app.fragment.ShopFragment;
import app.jni.JniBridge;
import app.util.GemFormatter;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;
import common.dialog.BaseDialogFragment;

/**
 * 宝石ショップ画面です. ShopFragmentを表示し、選ばれた宝石パックを確認のうえPurchaseManagerで購入します.
 */
public class ExchangeActivity extends GBActivityBase {

	/**
	 * One PurchaseManager is created with the activity and reused for every purchase started here.
	 */
	private final PurchaseManager purchaseManager = new PurchaseManager();

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		addFragment(ShopFragment.newInstance(), ShopFragment.getFragmentTitle(getApplicationContext()));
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

	// ダイアログ
	@Override
	public void showDialog(DialogCode code, Object data) {
		switch (code) {
			case BuyGem: {
				// The cast relies on callers passing a ShopItem as data for BuyGem; it also
				// becomes the dialog's data that comes back in onDialogResult.
				ShopItem item = (ShopItem) data;
				MessageDialog dialog = MessageDialog.newInstance(code, getSupportFragmentManager(), code.name(),
						MessageDialogType.TwoButtons, item, false);
				dialog.setMessage(getString(R.string.shop_message_buy_confirm,
						GemFormatter.format(item.jewel), GemFormatter.format(item.price)));
				dialog.setLeftBackground(R.drawable.button_yes);
				dialog.setRightBackground(R.drawable.item_button_no);
				showDialogFragment(dialog);
				break;
			}
			default:
				super.showDialog(code, data);
				break;
		}
	}

	@Override
	public void onDialogResult(BaseDialogFragment dialog, int resultCode, Object data) {
		// Only a BuyGem dialog closed with result code 1 buys; other codes and results go to the
		// base handler.
		if (DialogCode.fromValue(dialog.getCode()) == DialogCode.BuyGem && resultCode == 1) {
			dialog.dismiss();
			purchase((ShopItem) data);
			return;
		}
		super.onDialogResult(dialog, resultCode, data);
	}

	/**
	 * 宝石パックを購入します. 支払われたらパックの宝石をエンジンへ加え、支払われなかったらそのことを伝えます.
	 * ショップのタップは結果が出るまでロックしたままです.
	 */
	private void purchase(final ShopItem item) {
		purchaseManager.purchase(item.storeItem, new PurchaseManager.PurchaseListener() {
			@Override
			public void onPurchaseFinished(PurchaseManager.StoreItem storeItem, boolean paid) {
				if (!paid) {
					showMessage(DialogCode.ERROR, R.string.shop_message_purchase_failed, MessageDialogType.OneButton);
					return;
				}
				// The pack's jewel count, not the store item, decides how many gems the engine
				// receives.
				JniBridge.nativeAddGem(item.jewel);
				unlockCurrentFragment();
			}
		});
	}
}
