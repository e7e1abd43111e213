/*
 * Settings list of seven rows. Two rows show the login ID and the app version; two are switch rows
 * for BGM and SE. The rest are title rows: contact, then either registration (guest) or logout,
 * and the open source license. Taps are dispatched by comparing the row title with the same string
 * literals used to build the list, so a changed title must change in both places. The license page
 * is loaded into a WebView when the view is created, and a tap only makes it visible.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.SettingsAdapter;
import app.data.SettingsItem;
import app.define.ChangeActivityCode;
import app.define.DialogCode;
import app.define.SettingsType;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;
import common.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import lib.device.VersionUtil;
import lib.fragment.FragmentNavigator;

public class SettingsFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private ListView settingsList;
    /**
     * Public field holding the license WebView found in onCreateView; it is null if the layout has
     * none.
     */
    public WebView licenseView;
    public static String getFragmentTitle(Context context) { return context.getString(R.string.fragment_name_settings); }

    public static SettingsFragment newInstance() {

        SettingsFragment instance = new SettingsFragment();

        instance.setArguments(new Bundle());

        return instance;
    }


    // ライフサイクル
    @Override
    protected int getAdContainerId() {

        // The ad container id is reported to BaseFragment.
        return R.id.layoutAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, null);
        if ( null == view ) return super.onCreateView(inflater, container, savedInstanceState);

        List<SettingsItem> settingsItemList = new ArrayList<SettingsItem>();

        // The login ID row shows the value from the preference store at creation time; it is not
        // refreshed later.
        settingsItemList.add(new SettingsItem(SettingsType.WITH_DESCRIPT, "ログインID", getBaseActivity().getPreferenceStore().getLoginId()));
        settingsItemList.add(new SettingsItem(SettingsType.WITH_DESCRIPT, "アプリバージョン", "v." + VersionUtil.getVersionName(getAppContext())));

        settingsItemList.add(new SettingsItem(SettingsType.WITH_SWITCH, "BGM", null));
        settingsItemList.add(new SettingsItem(SettingsType.WITH_SWITCH, "SE", null));

        settingsItemList.add(new SettingsItem(SettingsType.ONLY_TITLE, "お問い合わせ", null));
        // The guest flag chooses between the registration row and the logout row; exactly one of
        // them is added.
        if ( this.getBaseActivity().isGuest() ) { //guest用

            settingsItemList.add(new SettingsItem(SettingsType.ONLY_TITLE, "会員登録", null));

        } else {

            settingsItemList.add(new SettingsItem(SettingsType.ONLY_TITLE, "ログアウト", null));
        }
        settingsItemList.add(new SettingsItem(SettingsType.ONLY_TITLE, "Open Source License", null));



        this.settingsList = (ListView) view.findViewById(R.id.listView);

        if ( null != this.settingsList ) {

            // The adapter receives the list as built, in the order the rows were added.
            this.settingsList.setAdapter(new SettingsAdapter(this.getAppContext(), settingsItemList, null));
            this.settingsList.setOnItemClickListener(this);
        }

        this.licenseView = (WebView) view.findViewById(R.id.webView);

        if(null != this.licenseView){

            // Loaded once per view creation from the app's bundled assets.
            this.licenseView.loadUrl("file:///android_asset/license/license.html");

        }

        return view;
    }

    @Override
    public void onDestroyView() {

        if ( null != this.settingsList ) {

            // Removing the adapter and listener drops the list's references to the items and to
            // this fragment.
            this.settingsList.setAdapter(null);
            this.settingsList.setOnItemClickListener(null);
        }

        super.onDestroyView();
    }





    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (isTouchLocked()) return;

        lockTouch();

        Object object = parent.getItemAtPosition(position);

        // Rows that are not SettingsItem release the lock and do nothing.
        if ( null == object || !(object instanceof SettingsItem)) {

            unlockTouch();
            return;
        }

        SettingsItem item = (SettingsItem)object;

        // Non-selectable rows release the lock and are ignored.
        if(!item.isSelectable()){
            unlockTouch();
            return;
        }

        // Matching is by exact title string, so the order of the rows does not matter.
        if(item.getTitle().equals("お問い合わせ")){

            changeActivity(ChangeActivityCode.Contact, GBActivityBase.ContactType.NORMAL);

        } else if ( item.getTitle().equals("ログアウト")){

            this.showDialog(DialogCode.LogoutConfirm, null);

        } else if ( item.getTitle().equals("会員登録")){

            FragmentNavigator navigator = getFragmentNavigator();

            if ( null != navigator ) {

                navigator.showFragment(this, RegisterFragment.newInstance(),true, RegisterFragment.getFragmentTitle(this.getAppContext()), true,null);
            }

        } else if ( item.getTitle().equals("Open Source License")){

            // The license branch is the only one that releases the lock itself, since no dialog or
            // screen change follows.
            licenseView.setVisibility(View.VISIBLE);
            unlockTouch();

        }

    }
}
