/*
 * Tells the player the lottery gave nothing. It plays the zero-prize sound on every start, blocks
 * cancelling, and its single back button dismisses it and posts a LotteryFinishEvent on the
 * default EventBus. The name passed to newInstance is kept only so getName can return it.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.ui.button.ButtonClickBinder;
import app.event.LotteryFinishEvent;
import app.define.DialogCode;
import app.define.SeData;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class LotteryResultZeroDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String KEY_TAG = "#1#";

    private Button backButton;

    public static LotteryResultZeroDialog newInstance(String name) {
        LotteryResultZeroDialog dialog = new LotteryResultZeroDialog();
        Bundle bundle = new Bundle();

        bundle.putString(KEY_TAG, name);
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
        View _view = getInflater().inflate(R.layout.dialog_lottery_result_get_zero, null);
        if (_view == null) {
            return super.onCreateView(dialog);
        }

        // ボタン
        backButton = (Button) _view.findViewById(R.id.buttonBack);
        if (backButton != null) {
            new ButtonClickBinder(backButton, this);
        }


        // Back key and outside taps cannot close the dialog, so leaving goes through the back
        // button that posts the finish event.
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
            // Dismiss comes before the post, and the touch lock is not released on this path, so
            // repeated taps cannot post the event twice.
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

        // There is no play-once flag here, so the sound repeats each time the dialog starts again,
        // for example after the app returns from the background.
        getGameApplication().getSoundManager().play(SeData.GETZERO);

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
