/*
 * Opens the contact screen: initFragment reads the ContactType passed as EXTRA_DATA and adds a
 * ContactFragment for that type into the layoutFragment container of the shared activity_common
 * layout.
 */
package app.activity;

import android.os.Bundle;

import app.fragment.ContactFragment;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;

/**
 * お問い合わせ画面です. 遷移元が渡すGBActivityBase.ContactType(EXTRA_DATA)でContactFragmentのページを決めます.
 */
public class ContactActivity extends GBActivityBase {

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		//  種類の指定がなければ通常のお問い合わせです.
		ContactType type = ContactType.NORMAL;
		// The instanceof test covers both a missing extra and an extra of another type; either way
		// the NORMAL default set above is kept.
		if (getIntent().getSerializableExtra(EXTRA_DATA) instanceof ContactType) {
			type = (ContactType) getIntent().getSerializableExtra(EXTRA_DATA);
		}
		addFragment(ContactFragment.newInstance(type), ContactFragment.getFragmentName(getApplicationContext()));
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
