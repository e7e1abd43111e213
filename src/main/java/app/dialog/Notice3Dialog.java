/*
 * Shows a notice with a check button and a close button. The check state is stored as the notice-3
 * flag in the preference store, not in the dialog. onCreateView binds both buttons and then shows
 * the saved state on the check button. Each check tap flips the preference and shows the new
 * state. Closing reports result 1 through notifyResult.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.ui.button.ButtonClickBinder;
import app.define.DialogCode;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

public class Notice3Dialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String KEY_TAG = "#1#";

    private Button checkButton;
    private Button closeButton;

    public static Notice3Dialog newInstance(String name) {
        Notice3Dialog dialog = new Notice3Dialog();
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
        View _view = getInflater().inflate(R.layout.dialog_notice3, null);
        if (_view == null) {
            return super.onCreateView(dialog);
        }

        // ボタン
        checkButton = (Button) _view.findViewById(R.id.checkButton);
        if (checkButton != null) {
            new ButtonClickBinder(checkButton, this);
        }
        closeButton = (Button) _view.findViewById(R.id.closeButton);
        if (closeButton != null) {
            new ButtonClickBinder(closeButton, this);
        }

        // Must run after checkButton is assigned, because it reads that field to show the saved
        // flag.
        updateCheckState();

        return _view;
    }

    /**
     * Uses the button's selected state as the check mark, so the display matches the stored
     * notice-3 flag after each call.
     */
    private void updateCheckState() {
        boolean checked = getGameApplication().getPreferenceStore().isNotice3Checked();
        if (checkButton != null) {
            checkButton.setSelected(checked);
        }
    }

    @Override
    public void onClick(View v) {
        if (isTouchLocked()) {
            return;
        }

        lockTouch();
        switch (v.getId()) {
            case R.id.checkButton:
                // Flips the stored flag, so false becomes true, then redraws and unlocks so the
                // button can be toggled again.
                boolean checked = getGameApplication().getPreferenceStore().isNotice3Checked();
                getGameApplication().getPreferenceStore().setNotice3Checked(!checked);
                updateCheckState();
                unlockTouch();
                break;
            case R.id.closeButton:
                // Close keeps the lock, so no further tap runs after the result is reported.
                notifyResult(1, null);
                break;
            default:
                unlockTouch();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if (checkButton != null) {
            checkButton.setOnClickListener(null);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public int getCode() {
        return DialogCode.Notice3.getValue();
    }

    @Override
    public String getName() {
        return getArguments().getString(KEY_TAG);
    }
}
