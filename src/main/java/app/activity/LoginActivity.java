/*
 * Shows the login choice by adding a LoginTopFragment, titled by
 * LoginTopFragment.getFragmentTitle, into the layoutFragment container of the shared
 * activity_common layout that onCreate sets.
 */
package app.activity;

import android.os.Bundle;

import app.fragment.LoginTopFragment;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;

/**
 * ログインかゲストプレイかを選ぶ画面です. ログインフォームはLoginTopFragmentから表示します.
 */
public class LoginActivity extends GBActivityBase {

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		addFragment(LoginTopFragment.newInstance(), LoginTopFragment.getFragmentTitle(getApplicationContext()));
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
