/*
 * Runs a daily eight-segment prize wheel. A start tap picks a segment from a time-seeded Random
 * and spins the wheel image with a decelerating ObjectAnimator, while a chain of three
 * CountDownTimers plays ticking sounds and hides the stop button. When the spin ends, either on
 * its own or after a stop tap shortens it, applyResult maps the segment to a jewel count and shows
 * the matching score image. After 1.5 s it sends a jewel update event or saves the date, then
 * opens the finish dialog. Saved dates decide on creation whether this is the regular or the
 * ad-unlocked draw; pausing freezes the animation and the running timer stage, which onResume
 * rebuilds.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import app.activity.LotteryActivity;
import app.ui.button.ButtonClickBinder;
import app.event.LotteryFinishEvent;
import app.data.http.UserAppJewelParam;
import app.define.DialogCode;
import app.define.FragmentEventCode;
import app.define.SeData;
import app.jni.JniBridge;
import app.view.OutlineTextView;

import com.jalmetor.gomipoi.R;

import common.fragment.BaseFragment;

import java.io.Serializable;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its bound buttons, and receives bus events only between onStart
 * and onStop.
 */
public class LotteryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stage of the timer chain that was running when a pause was seen; onResume passes it to
     * startTimers, which rebuilds only that stage.
     */
    public enum RunningTimer implements Serializable {
        UNKNOWN(-1),
        START(0),
        STOP(1),
        ADJUST(2)
        ;

        private int code;

        RunningTimer(int code) {
            this.code = code;
        }

    }

    private OutlineTextView finishedText;
    private Button stopButton;
    private Button resultButton;
    private Button startButton;
    private Button backButton;
    private Button backArrowButton;

    private ImageView wheelImage;
    private ImageView scoreImage;

    /**
     * Three chained stages: startTimer (8 s) hands off to stopTimer at 4 s left, and stopTimer
     * hands off to adjustTimer at 2.5 s left. applyResult cancels and nulls all three.
     */
    CountDownTimer startTimer;
    CountDownTimer stopTimer;
    CountDownTimer adjustTimer;

    ObjectAnimator rotationAnimator;
    /**
     * Segment 0..7 chosen by spin; stopSpin reuses it, so stopping early keeps the same prize.
     */
    private int selectedIndex;
    /**
     * Set by stopSpin so the first animator's end callback, which Android also fires after cancel,
     * does not apply the result a second time.
     */
    private boolean stopRequested = false;
    /**
     * Base time unit for spin durations. Long division makes spinUnitMs / 360 equal 2, so each
     * 45-degree segment adds 90 ms.
     */
    long spinUnitMs = 1000;

    /**
     * True when today's regular draw date is already saved, so this screen offers the ad-unlocked
     * draw; it also picks which date key applyResult writes for a zero prize.
     */
    boolean isAdLottery;
    boolean drawnToday;
    Random random;

    /**
     * Set by onPause while the wheel animates; each timer checks it on its next tick, records
     * timerState and pausedTick, and cancels itself.
     */
    boolean paused = false;
    long pausedTick = 0;
    int pendingCount = 0;

    RunningTimer timerState;

    public static String getFragmentName(Context context) {
        return context.getString(R.string.fragment_name_lottery);
    }

    /**
     * Builds the generator nextRandom draws from; it must run before spin, since random starts
     * null.
     */
    private void seedRandom(long seed) {
        random = new Random();
        random.setSeed(seed);
    }

    private int nextRandom(int n) {
        return random.nextInt(n);
    }

    /**
     * Cancels the timer chain, stores the index, maps it to a prize and schedules the reward step.
     * The three timers must be non-null here, and they are null afterwards until recreated.
     * Segments mirror around 4: index 0 gives 10, 1 and 7 give 1, 2 and 6 give 2, 3 and 5 give 3,
     * and 4 or any other value gives 0.
     */
    private void applyResult(int index) {
        // Read now, so the reward event and the saved date use the day the wheel stopped rather
        // than the day the delayed runnable runs.
        final String currentDate = JniBridge.nativeGetCurrentDate();
        startTimer.cancel();
        startTimer = null;
        stopTimer.cancel();
        stopTimer = null;
        adjustTimer.cancel();
        adjustTimer = null;

        if(getBaseActivity() != null)
            getBaseActivity().getPreferenceStore().setLotteryResult(index);
        int count = 3;
        switch (index) {
            default:
            case 4:
                count = 0;
                break;

            case 3:
            case 5:
                count = 3;
                break;

            case 2:
            case 6:
                count = 2;
                break;

            case 1:
            case 7:
                count = 1;
                break;

            case 0:
                count = 10;
                break;

        }

        scoreImage.setVisibility(View.VISIBLE);
        switch (count) {

            case 3:
                scoreImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lottery_get_3));
                break;

            case 2:
                scoreImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lottery_get_2));
                break;

            case 1:
                scoreImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lottery_get_1));
                break;

            case 10:
                scoreImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lottery_get_10));
                break;

            case 0:
                scoreImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lottery_get_0));
                break;

        }
        // Copied to a final local so the anonymous Runnable can read it.
        final int fCount = count;
        // After 1.5 s, a non-zero prize is sent as a jewel patch event carrying the ad flag and
        // date. A zero prize only records today's date under the ad or regular key, which
        // restoreState and onCreateView compare to today. The finish dialog opens in both cases.
        scoreImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getAppContext().getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);

                if(fCount != 0) {
                    sendFragmentEvent(FragmentEventCode.PatchUserAppsJewel, new UserAppJewelParam(UserAppJewelParam.Method.Lottery, fCount, isAdLottery, currentDate));
                } else {
                    if(isAdLottery)
                        sharedPreferences.edit().putString("PrefKey#AdLotteryDate", currentDate).apply();
                    else
                        sharedPreferences.edit().putString("PrefKey#LotteryDate", currentDate).apply();
                }
                showDialog(DialogCode.LotteryFinish, fCount);

            }
        }, 1500);

    }

    /**
     * Swaps this fragment for a new instance in the same parent container under the same tag, so
     * onCreateView reruns and re-reads the saved dates. Does nothing if the fragment is detached
     * or has no view.
     */
    private void reloadFragment() {
        if(getActivity() == null)
            return;
        if(getFragmentManager() != null && getView() != null) {
            int containerId = ((ViewGroup)getView().getParent()).getId();
            getFragmentManager().beginTransaction().replace(containerId, newInstance(),
                    getFragmentName(getActivity())).commit();
        }
    }

    public static LotteryFragment newInstance() {
        LotteryFragment fragment = new LotteryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Segments are 45 degrees apart; for example, index 3 rotates to 135.
     */
    public float angleForIndex(int index) {
        return index * 45;
    }

    /**
     * Called back by the activity after the rewarded ad. It closes the connection dialog in every
     * case and shows the load-failure dialog only when success is false.
     */
    public void onAdFinished(boolean success) {
        sendFragmentEvent(FragmentEventCode.CloseConnectionDialog, null);
        if(success)
            return;
        showDialog(DialogCode.RewardedVideoLoadFailed, null);
    }

    /**
     * With isAdRequest and an attached activity, a false preview only restores the result-button
     * state without spinning, while a true preview hides that button and spins. Without
     * isAdRequest it spins directly.
     */
    public void spin(boolean isAdRequest, boolean preview) {
        if(isAdRequest) {
            if(getBaseActivity() != null && preview == false) {
                resultButton.setVisibility(View.VISIBLE);
                restoreState();
                return;
            } else if(getBaseActivity() != null)
                resultButton.setVisibility(View.GONE);
        }
        stopButton.setVisibility(View.VISIBLE);
        selectedIndex = nextRandom(8);
        // Example: index 3 gives base 135; with 7 turns the wheel goes to 7*360+135 = 2655 degrees
        // over 7000 + 2*135 = 7270 ms.
        int baseAngle = selectedIndex * 45;
        // The turn count comes from a separate unseeded Random, so it does not draw from the
        // seeded prize sequence.
        Random turnRandom = new Random();
        // nextInt(2) yields 0 or 1, so the wheel makes 7 or 8 full turns.
        int turns = 7 + turnRandom.nextInt(2);
        int toAngle = 360 * turns + baseAngle;
        long duration = spinUnitMs * 7;
        duration += spinUnitMs / 360 * baseAngle;
        rotationAnimator = ObjectAnimator.ofFloat(wheelImage, "rotation", 0, toAngle);
        rotationAnimator.setDuration(duration);
        rotationAnimator.setInterpolator(new DecelerateInterpolator());
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Starts the sound and stop-button timer chain in step with the spin.
                startTimer.start();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Skipped after a stop tap, because cancelling this animator still fires
                // onAnimationEnd, and stopSpin's own animator applies the result.
                if(stopRequested == false) {
                    stopButton.setVisibility(View.GONE);
                    applyResult(selectedIndex);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        rotationAnimator.start();
    }

    /**
     * Puts the screen in its ready-to-start state and clears the played flag. It calls
     * getBaseActivity without a null check, so a base activity must be attached.
     */
    public void resetView() {
        scoreImage.setVisibility(View.GONE);
        wheelImage.setRotation(0);
        finishedText.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        resultButton.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        getBaseActivity().getPreferenceStore().setLotteryPlayed(false);
    }

    @Override
    protected int getAdContainerId() {
        return R.id.layoutAd;
    }

    /**
     * drawnToday compares today with the saved ad draw date. If the ad draw was used today, the
     * finished result is shown; otherwise the wheel is set to the saved index and only the result
     * button is visible. Without a base activity, drawnToday keeps its prior value and index 0 is
     * used.
     */
    public void restoreState() {
        int resultIndex = 0;
        if(getBaseActivity() != null) {
            String dateString = JniBridge.nativeGetCurrentDate();
            drawnToday = dateString.equalsIgnoreCase(getBaseActivity().getPreferenceStore().getAdLotteryDate());
            resultIndex = getBaseActivity().getPreferenceStore().getLotteryResult();
        }
        if(drawnToday) {
            showFinishedResult();
            return;
        }
        scoreImage.setVisibility(View.GONE);
        wheelImage.setRotation(angleForIndex(resultIndex));
        finishedText.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        resultButton.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);

    }

    /**
     * Shows the wheel and score image for the saved index, with the finished text visible and all
     * buttons hidden. Index 8 also maps to the 10 image, and indices outside 0..8 leave the image
     * unchanged.
     */
    public void showFinishedResult() {
        int resultIndex = 0;
        if(getBaseActivity() != null) {
            resultIndex = getBaseActivity().getPreferenceStore().getLotteryResult();
        }
        scoreImage.setVisibility(View.VISIBLE);
        wheelImage.setRotation(angleForIndex(resultIndex));
        finishedText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        resultButton.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);

        switch (resultIndex) {
            case 0:
            case 8:
                scoreImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lottery_get_10));
                break;

            case 1:
            case 7: {
                scoreImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lottery_get_1));
                break;

            }

            case 2:
            case 6: {
                scoreImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lottery_get_2));
                break;

            }

            case 3:
            case 5: {
                scoreImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lottery_get_3));
                break;

            }

            case 4: {
                scoreImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lottery_get_0));
                break;

            }

        }
    }

    /**
     * Delivered on the main thread; reloading rebuilds the screen so the newly saved dates decide
     * its state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLotteryResultDialogBackButtonClick(LotteryFinishEvent evt) {
        reloadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lottery, container, false);
        // Falls back to the base implementation if inflation yields no view.
        if(view == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        // Marks the draw screen as opened and the ad draw as available on the activity, before the
        // availability check below reads that flag.
        if(getBaseActivity() != null) {
            getBaseActivity().lotteryOpened = true;
            getBaseActivity().adLotteryAvailable = true;
        }

        // Each found button is handed to ButtonClickBinder together with this fragment; onClick
        // dispatches by view id.
        startButton = (Button) view.findViewById(R.id.buttonStart);
        if(startButton != null) {
            new ButtonClickBinder(startButton, this);
        }
        stopButton = (Button) view.findViewById(R.id.buttonStop);
        if(stopButton != null) {
            new ButtonClickBinder(stopButton, this);
        }
        resultButton = (Button) view.findViewById(R.id.buttonLotteryResult);
        if(stopButton != null) {
            new ButtonClickBinder(resultButton, this);
        }
        backButton = (Button) view.findViewById(R.id.buttonBack);
        if(backButton != null) {
            new ButtonClickBinder(backButton, this);
        }
        backArrowButton = (Button) view.findViewById(R.id.buttonBackArrow);
        if(backArrowButton != null) {
            new ButtonClickBinder(backArrowButton, this);
        }
        wheelImage = (ImageView) view.findViewById(R.id.imageViewLottery);
        scoreImage = (ImageView) view.findViewById(R.id.imageViewLotteryScore);
        finishedText = (OutlineTextView) view.findViewById(R.id.outlineTextViewLotteryFinished);
        // isAdLottery is true when today's date matches the saved regular draw date, meaning the
        // regular draw has already been used.
        if(getBaseActivity() != null) {
            String dateString = JniBridge.nativeGetCurrentDate();
            isAdLottery = dateString.equalsIgnoreCase(getBaseActivity().getPreferenceStore().getLotteryDate());
        }

        // The ad draw restores its saved state and the regular draw starts fresh; both seed the
        // prize generator with the current time first, except in the finished branch.
        if(isAdLottery) {
            if(getBaseActivity() == null || getBaseActivity().adLotteryAvailable == false) {
                showFinishedResult();
            } else {
                seedRandom(System.currentTimeMillis());
                restoreState();
            }

        } else {
            seedRandom(System.currentTimeMillis());
            resetView();
        }

        // Ticks every 100 ms over 8 s, playing the picker sound each tick until 4 s remain, then
        // hides the stop button and hands off to stopTimer, cancelling itself well before
        // onFinish.
        startTimer = new CountDownTimer(8000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(getFragmentName(getContext()), "" + millisUntilFinished);
                if(millisUntilFinished <= 4000) {
                    stopButton.setVisibility(View.GONE);
                    startTimer.cancel();
                    stopTimer.start();
                } else if(getBaseActivity() != null) {
                    getBaseActivity().getSoundManager().play(SeData.PICKER);
                }
                // Records this stage and its remaining time for startTimers, then stops ticking
                // until onResume.
                if(paused) {
                    timerState = RunningTimer.START;
                    pausedTick = millisUntilFinished;
                    startTimer.cancel();
                    return;
                }
            }

            @Override
            public void onFinish() {

            }
        };

        // Ticks every 250 ms over 4 s, playing the sound until 2.5 s remain, then hands off to
        // adjustTimer.
        stopTimer = new CountDownTimer(4000, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(getFragmentName(getContext()), "" + millisUntilFinished);
                if(millisUntilFinished <= 2500) {
                    stopTimer.cancel();
                    adjustTimer.start();
                } else if(getBaseActivity() != null) {
                    getBaseActivity().getSoundManager().play(SeData.PICKER);
                }
                if(paused) {
                    timerState = RunningTimer.STOP;
                    pausedTick = millisUntilFinished;
                    stopTimer.cancel();
                    return;
                }
            }

            @Override
            public void onFinish() {

            }
        };

        // Ticks every 400 ms over 2.5 s, playing the sound; once 400 ms or less remain, it hides
        // the stop button and cancels, ending the chain.
        adjustTimer = new CountDownTimer(2500, 400) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(getFragmentName(getContext()), "" + millisUntilFinished);
                if(millisUntilFinished <= 400) {
                    stopButton.setVisibility(View.GONE);
                    adjustTimer.cancel();
                } else if(getBaseActivity() != null) {
                    getBaseActivity().getSoundManager().play(SeData.PICKER);
                }
                if(paused) {
                    timerState = RunningTimer.ADJUST;
                    pausedTick = millisUntilFinished;
                    adjustTimer.cancel();
                    return;
                }
            }

            @Override
            public void onFinish() {

            }
        };

        return view;
    }

    /**
     * Rebuilds only the stage recorded in timerState. Any other state starts no timer. Like the
     * first timers, the rebuilt ones record their stage and stop on the next pause.
     */
    public void startTimers() {
        switch (timerState) {
            case STOP: {
                // Resumes with the remaining time. For example, a pause at 3200 ms builds a 3200
                // ms timer that hands off to adjustTimer after about 700 ms. The new object
                // replaces the field, so handoffs and later pauses cancel it.
                stopTimer = new CountDownTimer(pausedTick, 250) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(millisUntilFinished <= 2500) {
                            stopTimer.cancel();
                            adjustTimer.start();
                        } else if(getBaseActivity() != null) {
                            getBaseActivity().getSoundManager().play(SeData.PICKER);
                        }
                        if(paused) {
                            timerState = RunningTimer.STOP;
                            pausedTick = millisUntilFinished;
                            stopTimer.cancel();
                            return;
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
                break;
            }
            case START: {
                // The handoff starts whatever object the stopTimer field holds at that moment.
                startTimer = new CountDownTimer(pausedTick, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(millisUntilFinished <= 4000) {
                            stopButton.setVisibility(View.GONE);
                            startTimer.cancel();
                            stopTimer.start();
                        } else if(getBaseActivity() != null) {
                            getBaseActivity().getSoundManager().play(SeData.PICKER);
                        }
                        if(paused) {
                            timerState = RunningTimer.START;
                            pausedTick = millisUntilFinished;
                            startTimer.cancel();
                            return;
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();

                break;
            }
            case ADJUST: {
                // Same thresholds as the first adjust timer, counted down from pausedTick.
                adjustTimer = new CountDownTimer(pausedTick, 400) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(millisUntilFinished <= 400) {
                            stopButton.setVisibility(View.GONE);
                            adjustTimer.cancel();
                        } else if(getBaseActivity() != null) {
                            getBaseActivity().getSoundManager().play(SeData.PICKER);
                        }
                        if(paused) {
                            timerState = RunningTimer.ADJUST;
                            pausedTick = millisUntilFinished;
                            adjustTimer.cancel();
                            return;
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();

                break;
            }
            default:
                break;
        }
    }


    /**
     * Name of the private preferences file that applyResult writes zero-prize dates to: the
     * package name plus a fixed suffix.
     */
    protected String getPreferenceName() {
        return getAppContext().getPackageName() + "--Preference";
    }

    /**
     * Shortens the spin but keeps the same segment. It marks stopRequested, cancels the long
     * animation, and restarts from 0 to 720 plus the segment angle. Example: index 3 turns to 855
     * degrees over 2000 + 2*135 = 2270 ms. rotationAnimator must already exist, so this runs only
     * after spin.
     */
    public void stopSpin() {
        stopButton.setVisibility(View.GONE);
        stopRequested = true;
        rotationAnimator.cancel();
        int baseAngle = selectedIndex * 45;
        long duration = spinUnitMs * 2;
        duration += spinUnitMs / 360 * baseAngle;
        rotationAnimator = ObjectAnimator.ofFloat(wheelImage, "rotation", 0, 720 + baseAngle);
        rotationAnimator.setDuration(duration);
        rotationAnimator.setInterpolator(new DecelerateInterpolator());
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Jumps the timer chain to its stop stage to match the shorter spin.
                startTimer.cancel();
                stopTimer.start();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                stopButton.setVisibility(View.GONE);
                applyResult(selectedIndex);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        rotationAnimator.start();
    }

    /**
     * Ignored while touch is locked. The result button locks touch before requesting a rewarded
     * ad, and unmatched ids unlock it.
     */
    @Override
    public void onClick(View view) {
        if(isTouchLocked())
            return;
        if(getBaseActivity() != null)
            getBaseActivity().getSoundManager().play(SeData.YES);
        switch (view.getId()) {
            default: {
                unlockTouch();
                break;
            }

            case R.id.buttonBack:
            case R.id.buttonBackArrow: {
                getActivity().onBackPressed();
                break;

            }

            case R.id.buttonStart: {
                startButton.setVisibility(View.GONE);
                spin(false, false);
                break;
            }

            case R.id.buttonStop: {
                stopSpin();
                break;
            }

            case R.id.buttonLotteryResult: {
                lockTouch();
                showDialog(DialogCode.Connection, null);
                ((LotteryActivity)getActivity()).loadRewardedAd(this);
                break;
            }
        }
    }

    /**
     * Detaches click listeners from the bound buttons as the view goes away.
     */
    @Override
    public void onDestroyView() {
        if(backButton != null)
            backButton.setOnClickListener(null);
        if(stopButton != null)
            stopButton.setOnClickListener(null);
        if(startButton != null)
            startButton.setOnClickListener(null);
        if(backArrowButton != null)
            backArrowButton.setOnClickListener(null);
        super.onDestroyView();

    }

    /**
     * Freezes only a running spin; the timers notice paused on their next tick and save their
     * stage.
     */
    @Override
    public void onPause() {
        sendFragmentEvent(FragmentEventCode.OnPause, null);
        if(rotationAnimator != null && rotationAnimator.isRunning()) {
            paused = true;
            rotationAnimator.pause();
        }
        super.onPause();
    }

    /**
     * Resumes the animation and rebuilds the saved timer stage, then clears timerState so the next
     * pause records its stage afresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(paused) {
            paused = false;
            rotationAnimator.resume();
            if(timerState != null)
                startTimers();
            timerState = null;
        }
    }

    /**
     * Registering here and unregistering in onStop delivers LotteryFinishEvent only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
