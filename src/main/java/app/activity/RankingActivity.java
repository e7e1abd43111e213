/*
 * Shows rankings by adding a RankingFragment, titled by RankingFragment.getFragmentTitle, into the
 * layoutFragment container of the shared activity_common layout that onCreate sets.
 */
package app.activity;

import android.os.Bundle;

import app.fragment.RankingFragment;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;

/**
 * ランキング画面です. RankingFragmentでランキングのページを表示します.
 */
public class RankingActivity extends GBActivityBase {

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		addFragment(RankingFragment.newInstance(), RankingFragment.getFragmentTitle(getApplicationContext()));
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
