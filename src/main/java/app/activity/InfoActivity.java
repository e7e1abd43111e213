/*
 * Shows notices by adding an InfoFragment, under the name from InfoFragment.getFragmentName, into
 * the layoutFragment container of the shared activity_common layout that onCreate sets.
 */
package app.activity;

import android.os.Bundle;

import app.fragment.InfoFragment;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;

/**
 * お知らせ画面です. InfoFragmentでお知らせのページを表示します. 通知をタップしたときもここを開きます.
 */
public class InfoActivity extends GBActivityBase {

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		addFragment(InfoFragment.newInstance(), InfoFragment.getFragmentName(getApplicationContext()));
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
}
