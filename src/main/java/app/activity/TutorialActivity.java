/*
 * Shows TutorialFragment as the only screen, with navigation disabled, and refreshes server time
 * on every start. When the fragment reports TutorialNext, the activity opens LoginActivity with a
 * slide animation and finishes itself, so back does not return to the tutorial. Other event codes
 * go to the base class.
 */
package app.activity;

import android.content.Intent;
import android.os.Bundle;

import app.define.FragmentEventCode;
import app.fragment.TutorialFragment;
import app.ui.transition.SlideTransition;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;

import lib.transition.ActivityTransition;

public class TutorialActivity extends GBActivityBase {

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		super.initFragment(savedInstanceState);

		//  最初に表示するFragmentを登録します.
		addFragment(TutorialFragment.newInstance(), TutorialFragment.getTitle(getApplicationContext()));
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.layoutFragment;
	}

    @Override
    public void onFragmentEvent(int eventCode, Object eventData) {
		FragmentEventCode code = FragmentEventCode.fromValue(eventCode);

		switch(code) {
			case TutorialNext: {
				ActivityTransition transition
						= new SlideTransition();
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				// overridePendingTransition must follow startActivity to replace the default
				// animation for this switch.
				overridePendingTransition(transition.getEnterAnim(), transition.getExitAnim());
				finish();
			} break;

			default: {
				super.onFragmentEvent(eventCode, eventData);
			} break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common);
	}

	@Override
	protected void onStart() {
		super.onStart();

		updateServerTime();
	}

	@Override
	protected boolean isNavigationEnabled() {
		return false;
	}
}
