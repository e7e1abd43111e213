/*
 * Top menu screen with navigation buttons, unread badges for info and friends, and a point counter
 * drawn with eight number wheels. Each tap passes through a touch lock and plays a sound, then
 * becomes a ChangeActivityCode that is handed to changeActivity. While resumed, the fragment
 * registers itself as the native bridge callback, so point updates from native code turn the
 * wheels. Of the callback methods, only updatePoint and showSynthesisSuccess act. onDestroyView
 * releases the wheels and clears click listeners.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.ui.button.ButtonClickBinder;
import app.data.BookGarbageData;
import app.define.ChangeActivityCode;
import app.define.DialogCode;
import app.define.GarbageId;
import app.define.SeData;
import app.jni.JniCallback;
import app.wheel.WheelController;
import app.wheel.lib.number.NumberWheelView;

import com.jalmetor.gomipoi.R;

import common.fragment.BaseFragment;

public class TopFragment extends BaseFragment implements View.OnClickListener, JniCallback
{
	private Button rankingButton;
	private Button exchangeButton;
	private Button settingsButton;
	private Button helpButton;
	private Button friendButton;
	private Button startButton;
    private View snsLayout;
    private Button infoButton;
    private ImageView friendNewImage;
	private ImageView infoNewImage;

	/**
	 * Created in onCreateView and set to null in onDestroyView, so a non-null value means the
	 * wheels exist.
	 */
	private WheelController wheelController;

	public static String getTitle(Context context)
	{
		return context.getString(R.string.fragment_name_top);
	}

	public static TopFragment newInstance()
	{
		TopFragment fragment = new TopFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Null image fields, as before onCreateView has run, are skipped. INVISIBLE hides a badge
	 * while keeping its space in the layout.
	 */
	public void setBadgesVisible(boolean info, boolean friend)
	{
	    if (infoNewImage != null) {
            if (info) {
                infoNewImage.setVisibility(View.VISIBLE);
            }
            else {
                infoNewImage.setVisibility(View.INVISIBLE);
            }
        }

        if (friendNewImage != null) {
            if (friend) {
                friendNewImage.setVisibility(View.VISIBLE);
            }
            else {
                friendNewImage.setVisibility(View.INVISIBLE);
            }
        }
	}

	@Override
	protected int getAdContainerId() {
		return R.id.layoutAd;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_top, container, false);
		// Falls back to the base class view when inflation returns nothing; the fields then stay
		// unset, and the later null checks skip them.
		if (view == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		rankingButton = (Button)view.findViewById(R.id.buttonRanking);
		if (rankingButton != null) {
			// Every button except the friend button shares this fragment's onClick, which maps the
			// view id to a destination.
			new ButtonClickBinder(rankingButton, this);
		}

		exchangeButton = (Button)view.findViewById(R.id.buttonExchange);
		if (exchangeButton != null) {
			new ButtonClickBinder(exchangeButton, this);
		}

		settingsButton = (Button)view.findViewById(R.id.buttonSettings);
		if (settingsButton != null) {
			new ButtonClickBinder(settingsButton, this);
		}

		helpButton = (Button)view.findViewById(R.id.buttonHelp);
		if (helpButton != null) {
			new ButtonClickBinder(helpButton, this);
		}

        friendButton = (Button)view.findViewById(R.id.buttonFriend);
        if (friendButton != null) {
            // Has its own listener because guests do not reach the friend screen; they get the
            // limited-function dialog instead of changeActivity.
            new ButtonClickBinder(friendButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same touch lock as onClick, so a second tap before the lock is released does
                    // nothing.
                    if (isTouchLocked()) {
                        return;
                    }
                    lockTouch();

                    if (getBaseActivity() != null) {
                        getBaseActivity().getSoundManager().play(SeData.YES);
                    }

                    if (getBaseActivity().isGuest()) {
                        showDialog(DialogCode.GuestLimitedFuncFriend, null);
                        return;
                    }

                    changeActivity(ChangeActivityCode.Friend, null);
                }
            });
        }

        friendNewImage = (ImageView)view.findViewById(R.id.imageViewFriendNew);

		startButton = (Button)view.findViewById(R.id.buttonStart);
		if (startButton != null) {
			new ButtonClickBinder(startButton, this);
		}

		snsLayout = view.findViewById(R.id.layoutSns);
        if (null != snsLayout) {
            new ButtonClickBinder(snsLayout, this);
        }

		infoButton = (Button)view.findViewById(R.id.buttonInfo);
		if (infoButton != null) {
			new ButtonClickBinder(infoButton, this);
		}

		infoNewImage = (ImageView)view.findViewById(R.id.imageViewInfoNew);
		if (infoNewImage != null) {
		    // The badge starts hidden until setBadgesVisible is called.
		    infoNewImage.setVisibility(View.INVISIBLE);
        }

		wheelController = new WheelController(getActivity().getApplicationContext());
		// Wheel ids run from wheel1 to wheel10000000 and are added at positions 0 to 7 in that
		// order.
		wheelController.addWheel((NumberWheelView)view.findViewById(R.id.wheel1), 0);
		wheelController.addWheel((NumberWheelView)view.findViewById(R.id.wheel10), 1);
		wheelController.addWheel((NumberWheelView)view.findViewById(R.id.wheel100), 2);
		wheelController.addWheel((NumberWheelView)view.findViewById(R.id.wheel1000), 3);
		wheelController.addWheel((NumberWheelView)view.findViewById(R.id.wheel10000), 4);
		wheelController.addWheel((NumberWheelView)view.findViewById(R.id.wheel100000), 5);
		wheelController.addWheel((NumberWheelView)view.findViewById(R.id.wheel1000000), 6);
		wheelController.addWheel((NumberWheelView)view.findViewById(R.id.wheel10000000), 7);
		// Separators are attached at positions 3 and 6 of the eight wheels.
		wheelController.addSeparator(view.findViewById(R.id.imageViewSeparator1), 3);
		wheelController.addSeparator(view.findViewById(R.id.imageViewSeparator2), 6);
		// Starts at zero. Later values arrive through updatePoint.
		wheelController.setPoint(0);

		return view;
	}

	@Override
	public void onDestroyView()
	{
		// Released and set to null, so updatePoint does nothing once the view is gone.
		if (wheelController != null) {
			wheelController.release();
			wheelController = null;
		}

		// Listeners are cleared so the destroyed views no longer call into this fragment.
		if (rankingButton != null) {
			rankingButton.setOnClickListener(null);
		}

		if (exchangeButton != null) {
			exchangeButton.setOnClickListener(null);
		}

		if (settingsButton != null) {
			settingsButton.setOnClickListener(null);
		}

		if (helpButton != null) {
			helpButton.setOnClickListener(null);
		}

        if (friendButton != null) {
            friendButton.setOnClickListener(null);
        }

		if (startButton != null) {
			startButton.setOnClickListener(null);
		}

		if (snsLayout != null) {
			snsLayout.setOnClickListener(null);
		}

		if (infoButton != null) {
			infoButton.setOnClickListener(null);
		}

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (getBaseActivity() != null) {
			// Clearing the callback on pause and setting it again on resume means native events
			// reach this fragment only while it is resumed.
			getBaseActivity().getJniBridge().setCallback(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getBaseActivity() != null) {
			getBaseActivity().getJniBridge().setCallback(this);
		}
	}

	@Override
	public void onClick(View view)
	{
		// The lock is taken before the sound and the navigation, so repeated taps start one
		// transition. Unknown ids release the lock again, since nothing else would.
		if (isTouchLocked()) {
			return;
		}
		lockTouch();

		if (getBaseActivity() != null) {
			getBaseActivity().getSoundManager().play(SeData.YES);
		}

		ChangeActivityCode code;
		// Example: a tap on buttonStart yields ChangeActivityCode.Game, and changeActivity
		// receives it with null extra data.
		switch (view.getId()) {
			case R.id.buttonRanking:
				code = ChangeActivityCode.Ranking;
				break;
			case R.id.buttonExchange:
				code = ChangeActivityCode.Exchange;
				break;
			case R.id.buttonSettings:
				code = ChangeActivityCode.Settings;
				break;
			case R.id.buttonHelp:
				code = ChangeActivityCode.Help;
				break;
            case R.id.buttonStart:
                code = ChangeActivityCode.Game;
                break;
			case R.id.layoutSns:
                code = ChangeActivityCode.SNS;
                break;
			case R.id.buttonInfo:
			    code = ChangeActivityCode.Info;
			    break;
			default:
				unlockTouch();
				return;
		}

		changeActivity(code, null);
	}

	@Override
	public void updatePoint(int value) {
		if (wheelController != null) {
			// Forwards the value from the native bridge to the wheels unchanged.
			wheelController.changePoint(value);
		}
	}

	/**
	 * These empty bodies mean the top screen ignores these game events.
	 */
	@Override
	public void showBrokenGarbageCan() {

	}

  @Override
  public void setJirokichiMode(boolean useJirokichiMode) {

  }

  @Override
  public void updateGauge(double rate) {

  }

  @Override
  public void changeRoomBackground(int stageType) {

  }

  @Override
  public void showBrokenBroom(int rate) {

  }

  @Override
  public void showCombo(int num, int rate) {

  }

  @Override
  public void showSynthesisSuccess(GarbageId garbageId) {
    // The one game event shown here as a dialog, with the garbage id wrapped in BookGarbageData.
    showDialog(DialogCode.SynthesisSuccess, new BookGarbageData(garbageId));
  }

  @Override
  public void showPointEffect(int point) {

  }

  @Override
  public void showSaveData(int memoryNum, int unlockNum, String saveLastTime, int saveLastLevel, int saveLastGem) {

  }

  @Override
  public void onGameReady() {

  }

  @Override
  public void hideSaveData() {

  }

  @Override
  public void showGetEffect(int count) {

  }

  @Override
  public void onMessage(String type) {

  }

  @Override
  public void updateBonusTime(int time) {

  }

  @Override
  public void useRoomSecret(int secretType) {

  }

  @Override
  public void receiveJirokichiBonus(int bonus) {

  }

  @Override
  public void updateLevel(int level) {

  }

  @Override
	public void setGemCount(int gemCount)
	{

	}
}
