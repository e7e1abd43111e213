/*
 * Shows the SNS page. The activity sets the shared activity_common layout and hands GBActivityBase
 * a new SnsFragment with its name, with R.id.layoutFragment given as the container id.
 */
package app.activity;

import android.os.Bundle;

import app.fragment.SnsFragment;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;

/**
 * SNS画面です. SnsFragmentでアプリのSNSページを表示します.
 */
public class SnsActivity extends GBActivityBase {

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		addFragment(SnsFragment.newInstance(), SnsFragment.getFragmentName(getApplicationContext()));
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
