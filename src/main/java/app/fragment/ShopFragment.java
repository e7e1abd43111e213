/*
 * Gem shop screen. It lists six fixed purchase entries and opens a BuyGem dialog for the tapped
 * one. It shows the current gem count read from the native side. While resumed, it registers
 * itself as the JniBridge callback, set in onResume and cleared in onPause, so native events reach
 * it only in that window. Of those callbacks, only the gem count update and synthesis success act
 * here; the rest have empty bodies.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.ShopAdapter;
import app.billing.PurchaseManager;
import app.data.BookGarbageData;
import app.data.ShopItem;
import app.define.DialogCode;
import app.define.GarbageId;
import app.jni.JniBridge;
import app.jni.JniCallback;
import app.util.GemFormatter;
import app.view.OutlineTextView;

import com.jalmetor.gomipoi.R;

import common.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends BaseFragment implements AdapterView.OnItemClickListener, JniCallback {

    private ListView shopList;
    private OutlineTextView gemView;

    public static String getFragmentTitle(Context context) { return context.getString(R.string.fragment_name_shop); }

    public static ShopFragment newInstance() {

        ShopFragment instance = new ShopFragment();

        instance.setArguments(new Bundle());

        return instance;
    }


    // ライフサイクル
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shop, null);
        if ( null == view ) return super.onCreateView(inflater, container, savedInstanceState);


        List<ShopItem> list = new ArrayList<ShopItem>();

        // One entry per PurchaseManager.StoreItem jewel product, built in this order and handed to
        // ShopAdapter. The numeric arguments go to ShopItem unchanged.
        list.add(new ShopItem(PurchaseManager.StoreItem.jewel_10, 120, 10, 1));
        list.add(new ShopItem(PurchaseManager.StoreItem.jewel_50, 600, 50, 2));
        list.add(new ShopItem(PurchaseManager.StoreItem.jewel_100, 1080, 100, 3));
        list.add(new ShopItem(PurchaseManager.StoreItem.jewel_300, 2900, 300, 4));
        list.add(new ShopItem(PurchaseManager.StoreItem.jewel_500, 4700, 500, 5));
        list.add(new ShopItem(PurchaseManager.StoreItem.jewel_1000, 8800, 1000, 6));

        this.shopList = (ListView)view.findViewById(R.id.listView);

        if ( null != this.shopList ) {

            this.shopList.setAdapter(new ShopAdapter(this.getAppContext(), list, null));
            this.shopList.setOnItemClickListener(this);
        }

        this.gemView = (OutlineTextView) view.findViewById(R.id.outlineTextViewGem);

        if ( null != this.gemView ) {

            this.gemView.setOutlineTextAlign(1);
        }

        return view;
    }

    @Override
    public void onDestroyView() {

        // Detaching the adapter and listener drops the list's references to the items and to this
        // fragment.
        if ( null != this.shopList ) {

            this.shopList.setAdapter(null);
            this.shopList.setOnItemClickListener(null);
        }

        super.onDestroyView();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (isTouchLocked()) return;

        lockTouch();

        // The cast assumes every adapter item is a ShopItem. A valid item opens the BuyGem dialog
        // with that item as its data.
        ShopItem item = (ShopItem) parent.getItemAtPosition(position);

        if ( null == item ) {

            // A missing item shows the generic error dialog instead of a purchase prompt.
            this.showDialog(DialogCode.ERROR, null);
            return;
        }


        // アイテムを購入

        this.showDialog(DialogCode.BuyGem, item);
    }

    @Override
    public void onPause() {

        // Clearing the callback on pause stops native events from reaching a fragment that is not
        // in the foreground.
        getBaseActivity().getJniBridge().setCallback(null);

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The callback is registered first, and then the display is refreshed so it does not wait
        // for the next native update.
        getBaseActivity().getJniBridge().setCallback(this);

        this.setGemCount(JniBridge.nativeGetGem());
    }


    // jniコールバック
    @Override
    public void showBrokenBroom(int rate) { }

    /**
     * Native callbacks that have no effect on this screen are left with empty bodies.
     */
    @Override
    public void showBrokenGarbageCan() { }

    @Override
    public void showSynthesisSuccess(GarbageId id) {

        // A synthesis success is shown as a dialog carrying a BookGarbageData for the given id.
        this.showDialog(DialogCode.SynthesisSuccess, new BookGarbageData(id));
    }

    @Override
    public void setJirokichiMode(boolean useJirokichiMode) { }

    @Override
    public void showPointEffect(int point) { }

    @Override
    public void showCombo(int num, int rate) { }

    @Override
    public void setGemCount(int gem) {

        if ( null != this.gemView ) {

            // The shown value comes from JniBridge.nativeGetGem() at call time, not from the gem
            // argument, and is formatted by GemFormatter.
            this.gemView.setText(GemFormatter.format(JniBridge.nativeGetGem()));
        }
    }

    @Override
    public void updatePoint(int point) { }

    @Override
    public void showGetEffect(int count) { }

    @Override
    public void updateLevel(int level) { }

    @Override
    public void changeRoomBackground(int stageType) { }

    @Override
    public void updateGauge(double rate) { }

    @Override
    public void hideSaveData() { }

    @Override
    public void onMessage(String type) {}

    @Override
    public void updateBonusTime(int time) { }

    @Override
    public void onGameReady() { }

    @Override
    public void useRoomSecret(int secretType) { }

    @Override
    public void receiveJirokichiBonus(int bonus) { }

    @Override
    public void showSaveData(int memoryNum, int unlockNum, String saveLastTime, int saveLastLevel, int saveLastGem) { }

}
