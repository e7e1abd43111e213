/*
 * Hosts TopFragment as the first screen in the shared activity_common layout. On every resume it
 * refreshes server time only if external-storage write permission is already granted. It then
 * checks whether the launch intent came from a notification and, if so, opens the info screen.
 */
package app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import app.define.ChangeActivityCode;
import app.fragment.TopFragment;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;

public class TopActivity extends GBActivityBase {

	//	端末トークンの登録を行うか否かのフラグ
	public static boolean tokenRegistrationEnabled = true;

	@Override
	protected void initFragment(Bundle savedInstanceState) {

		super.initFragment(savedInstanceState);

		//  最初に表示するFragmentを登録します.
		addFragment(TopFragment.newInstance(), TopFragment.getTitle(getApplicationContext()));
	}

	@Override
	protected int getFragmentContainerId() {

		return R.id.layoutFragment;
	}

	@Override
	public void onFragmentDetached() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common);
	}

	@Override
	protected void onDestroy() {
		Log.e("TopActivity", "onDestroy()");

		super.onDestroy();

	}

	@Override
	protected void onResume() {

		super.onResume();

		//	すでにPermissionが許可されている場合はupdateServerTime()を呼ぶ
		if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED	)
			updateServerTime();

		handleNotificationIntent();
	}

	public void handleNotificationIntent() {
		//	通知から起動の場合はお知らせを表示する
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if(extras != null && extras.containsKey("fromNotification")
				&& (boolean)extras.get("fromNotification")) {
			// Removing the extra first makes the switch happen once; a later resume with the same
			// intent would otherwise open the info screen again.
			intent.removeExtra("fromNotification");
			changeActivity(ChangeActivityCode.Info.getValue(), null);
		}
	}

}
