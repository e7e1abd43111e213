/*
 * Shows help pages by adding a HelpFragment, under the name from HelpFragment.getFragmentName,
 * into the layoutFragment container of the shared activity_common layout that onCreate sets.
 */
package app.activity;

import android.os.Bundle;

import app.fragment.HelpFragment;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;

/**
 * ヘルプ画面です. HelpFragmentでヘルプのページを表示します.
 */
public class HelpActivity extends GBActivityBase {

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		addFragment(HelpFragment.newInstance(), HelpFragment.getFragmentName(getApplicationContext()));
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
