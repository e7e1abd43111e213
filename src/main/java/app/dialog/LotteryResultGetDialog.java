/*
 * Shows how many gems a lottery gave, formatted by GemFormatter, with a light image spinning
 * behind the text and a sound that plays once. The count and the sound flag come from the
 * arguments bundle. onCreateView caches the count in prizeCount and onStart reads it to choose the
 * sound, so the view must be built before onStart. The back button dismisses the dialog and posts
 * a LotteryFinishEvent on the default EventBus.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import app.ui.button.ButtonClickBinder;
import app.event.LotteryFinishEvent;
import app.define.DialogCode;
import app.define.SeData;
import app.util.GemFormatter;
import app.view.OutlineTextView;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class LotteryResultGetDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String KEY_TAG = "#1#";
    private static final String KEY_PRIZE_COUNT = "#2#";
    private static final String KEY_PLAY_SOUND= "#3#";

    private Button backButton;
    private ImageView lightImage;
    /**
     * Set only in onCreateView when the result text view exists. If that view is absent, this
     * stays 0 and onStart plays the zero-prize sound.
     */
    private int prizeCount;

    public static LotteryResultGetDialog newInstance(String name, int prizeCount, boolean playSound) {
        LotteryResultGetDialog dialog = new LotteryResultGetDialog();
        Bundle bundle = new Bundle();

        bundle.putString(KEY_TAG, name);
        bundle.putInt(KEY_PRIZE_COUNT, prizeCount);
        bundle.putBoolean(KEY_PLAY_SOUND, playSound);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isDismissible() {
        return true;
    }

    @Override
    protected View onCreateView(Dialog dialog) {
        //noinspection UnnecessaryLocalVariable
        View _view = getInflater().inflate(R.layout.dialog_lottery_result_get, null);
        if (_view == null) {
            return super.onCreateView(dialog);
        }

        // 結果テキスト
        OutlineTextView outlineTextView = (OutlineTextView) _view.findViewById(R.id.outlineTextView);
        if (outlineTextView != null) {
            outlineTextView.setOutlineTextAlign(2);
            // A bundle without the count falls back to 3, so both the text and the sound treat it
            // as a non-zero prize.
            prizeCount = getArguments().getInt(KEY_PRIZE_COUNT, 3);
            outlineTextView.setText(GemFormatter.format(prizeCount));
        }



        // ボタン
        backButton = (Button) _view.findViewById(R.id.buttonBack);
        if (backButton != null) {
            new ButtonClickBinder(backButton, this);
        }

        lightImage = (ImageView) _view.findViewById(R.id.imageViewLight);

        // Back key and outside taps cannot cancel the dialog, so leaving goes through the back
        // button, which is what posts the finish event.
        setCancelable(false);

        return _view;
    }

    @Override
    public void onClick(View v) {
        if (isTouchLocked()) {
            return;
        }

        lockTouch();
        switch (v.getId()) {
            // Dismisses first and then posts, so subscribers run while this dialog is already
            // closing. The touch lock stays held, which blocks a second post.
            case R.id.buttonBack:
                // 1回戻す
                dismiss();

                // イベント飛ばす
                EventBus.getDefault().post(new LotteryFinishEvent());
                break;
            default:
                unlockTouch();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if (backButton != null) {
            backButton.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public int getCode() {
        return DialogCode.LotteryFinish.getValue();
    }

    @Override
    public String getName() {
        return getArguments().getString(KEY_TAG);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (lightImage != null) {
            ViewGroup.LayoutParams param = lightImage.getLayoutParams();

            // The pivot is half the layout width and height in pixels, so 200x120 params spin
            // around (100, 60). One turn takes 3000 ms at a constant rate and restarts endlessly
            // until onStop clears it.
            RotateAnimation rotateAnimation = new RotateAnimation(
                    0f, 360f,
                    param.width / 2f, param.height / 2f
            );
            rotateAnimation.setDuration(3000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);

            lightImage.startAnimation(rotateAnimation);
        }

        // 効果音再生
        if (getArguments() != null && getArguments().getBoolean(KEY_PLAY_SOUND, false)) {
            if (prizeCount == 0) {
                getGameApplication().getSoundManager().play(SeData.GETZERO);
            } else {
                getGameApplication().getSoundManager().play(SeData.LEVELUP);
            }

            getArguments().putBoolean(KEY_PLAY_SOUND, false);
        }
    }

    @Override
    public void onStop() {
        // The spin is rebuilt on every onStart, so clearing it here stops it while the dialog is
        // not visible.
        if (lightImage != null) {
            lightImage.clearAnimation();
        }
        super.onStop();
    }
}
