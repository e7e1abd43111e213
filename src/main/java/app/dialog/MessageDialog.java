/*
 * Shows a text message with a left button and, depending on the MessageDialogType, a right button,
 * and reports which one was pressed through notifyResult. Every setting lives in the arguments
 * bundle. newInstance stores the code, type, cancel flag and optional payload, and setMessage and
 * the two background setters write into the same bundle, so they must be called before
 * onCreateView reads it. Whatever result is reported, the listener receives the stored payload
 * instead of the data passed to notifyResult.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.button.ButtonClickBinder;
import app.define.DialogCode;
import app.dialog.define.MessageDialogType;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

import java.io.Serializable;

public class MessageDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String KEY_DIALOG_CODE = "#1#";
    /**
     * Holds the message passed to newInstance, which is only read back as the dialog name. The
     * displayed text comes from KEY_MESSAGE.
     */
    private static final String KEY_TAG = "#2#";
    private static final String KEY_MESSAGE_TYPE = "#3#";
    private static final String KEY_MESSAGE = "#4#";
    private static final String KEY_LEFT_BACKGROUND = "#5#";
    private static final String KEY_RIGHT_BACKGROUND = "#6#";
    private static final String KEY_SERIALIZABLE = "#7#";
    private static final String KEY_CANCELABLE = "#8#";

    private ButtonClickBinder leftClickBinder;
    private ButtonClickBinder rightClickBinder;

    private Button leftButton;
    private Button rightButton;

    /**
     * The parent manager argument is not stored. A null payload leaves KEY_SERIALIZABLE absent,
     * which later reads back as null.
     */
    public static MessageDialog newInstance(final DialogCode code,
                                            final android.support.v4.app.FragmentManager parent,
                                            final String message,
                                            final MessageDialogType messageType,
                                            final Serializable serializable,
                                            boolean cancelable
    ) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_DIALOG_CODE, code.getValue());
        bundle.putString(KEY_TAG, message);
        bundle.putInt(KEY_MESSAGE_TYPE, messageType.getValue());
        if (serializable != null) {
            bundle.putSerializable(KEY_SERIALIZABLE, serializable);
        }
        bundle.putBoolean(KEY_CANCELABLE, cancelable);

        dialog.setArguments(bundle);
        return dialog;
    }

    public static MessageDialog newInstance(final DialogCode code,
                                            final android.support.v4.app.FragmentManager parent,
                                            final String message,
                                            final MessageDialogType messageType,
                                            boolean cancelable
    ) {
        return newInstance(code, parent, message, messageType, null, cancelable);
    }

    /**
     * Decodes the stored type value with MessageDialogType.fromValue and asks the type whether
     * this dialog has a right button.
     */
    private boolean showsRightButton() {
        int bits = getArguments().getInt(KEY_MESSAGE_TYPE);
        MessageDialogType type = MessageDialogType.fromValue(bits);
        return type.hasRightButton();
    }

    @Override
    protected boolean isFullScreen() {
        // Full-screen and dismissible both follow the same cancelable flag given to newInstance.
        return getArguments().getBoolean(KEY_CANCELABLE);
    }

    @Override
    protected boolean isDismissible() {
        return getArguments().getBoolean(KEY_CANCELABLE);
    }

    @Override
    protected View onCreateView(Dialog dialog) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        View _view = getInflater().inflate(R.layout.dialog_message, null);
        if (_view == null) {
            return super.onCreateView(dialog);
        }

        TextView textViewMessage = (TextView) _view.findViewById(R.id.textViewMessage);
        if (textViewMessage != null) {
            // Reads the text written by setMessage. Without that call the bundle has no entry and
            // the view gets null text.
            textViewMessage.setText(getArguments().getString(KEY_MESSAGE));
        }

        leftButton = (Button) _view.findViewById(R.id.buttonLeft);
        if (leftButton != null) {
            // Without setLeftBackground the stored id is missing and getInt yields 0, which leaves
            // the button with no background.
            leftButton.setBackgroundResource(getArguments().getInt(KEY_LEFT_BACKGROUND));
            leftClickBinder = new ButtonClickBinder(leftButton, this);
        }

        rightButton = (Button) _view.findViewById(R.id.buttonRight);
        if (rightButton != null) {
            // A hidden right button gets no click binder, so in that case taps can only report
            // result 1.
            if (showsRightButton()) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setBackgroundResource(getArguments().getInt(KEY_RIGHT_BACKGROUND));
                rightClickBinder = new ButtonClickBinder(rightButton, this);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }

        return _view;
    }

    /**
     * 左ボタンのバックグラウンドを設定する
     *
     * @param resourceId リソースID
     */
    public final void setLeftBackground(int resourceId) {
        getArguments().putInt(KEY_LEFT_BACKGROUND, resourceId);
    }

    /**
     * 右ボタンのバックグラウンドを設定する
     *
     * @param resourceId リソースID
     */
    public final void setRightBackground(int resourceId) {
        getArguments().putInt(KEY_RIGHT_BACKGROUND, resourceId);
    }

    /**
     * 表示文字列を設定する
     *
     * @param message メッセージ
     */
    public final void setMessage(final String message) {
        getArguments().putString(KEY_MESSAGE, message);
    }

    @Override
    protected boolean onBackPressed() {
        // Back maps to code 2 when a right button exists and to code 1 otherwise. The null data is
        // replaced with the payload inside notifyResult.
        notifyResult(showsRightButton() ? 2 : 1, null);
        return false;
    }

    @Override
    protected void notifyResult(int resultCode, Object data) {
        // The data argument is ignored: every result carries the payload from newInstance, or null
        // when none was given.
        super.notifyResult(resultCode, getArguments().getSerializable(KEY_SERIALIZABLE));
    }

    @Override
    public void onClick(View v) {
        if (isTouchLocked()) {
            return;
        }

        // resultCode becomes 1 for the left button and 2 for the right. Any other view releases
        // the lock and returns before reporting.
        int resultCode = 0;
        lockTouch();
        switch (v.getId()) {
            case R.id.buttonLeft:
                resultCode = 1;
                break;
            case R.id.buttonRight:
                resultCode = 2;
                break;
            default:
                unlockTouch();
                return;
        }

        notifyResult(resultCode, null);
    }

    @Override
    public void onDestroyView() {
        leftClickBinder = null;
        rightClickBinder = null;

        if (leftButton != null) {
            leftButton.setOnClickListener(null);
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public int getCode() {
        // The code comes from the caller and not from a fixed DialogCode, so one class can serve
        // many dialog codes.
        return getArguments().getInt(KEY_DIALOG_CODE);
    }

    @Override
    public String getName() {
        return getArguments().getString(KEY_TAG);
    }
}
