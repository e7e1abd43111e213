/*
 * Shows a fixed news message with one result button. Tapping it reports result 1 through
 * notifyResult and leaves the touch lock held. The name given to newInstance is only returned by
 * getName.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.button.ButtonClickBinder;
import app.define.DialogCode;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

public class NewsDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String KEY_TAG = "#1#";

    public static NewsDialog newInstance(String name) {
        NewsDialog dialog = new NewsDialog();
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
        View _view = getInflater().inflate(R.layout.dialog_news, null);
        if (_view == null) {
            return super.onCreateView(dialog);
        }

        // メッセージ
        TextView newsMessage = (TextView) _view.findViewById(R.id.textViewNewsMessage);
        if (newsMessage != null) {
            // The message is a literal in code and is not read from the arguments or resources.
            newsMessage.setText("○月○日 〜 ○月○日\n大抽選発表会\n開催中 !!!");
        }

        // ボタン
        Button resultButton = (Button) _view.findViewById(R.id.buttonResult);
        if (resultButton != null) {
            new ButtonClickBinder(resultButton, this);
        }

        return _view;
    }

    @Override
    public void onClick(View v) {
        if (isTouchLocked()) {
            return;
        }

        lockTouch();
        switch (v.getId()) {
            // The lock is not released after reporting, so later taps are ignored.
            case R.id.buttonResult:
                notifyResult(1, null);
                break;
            default:
                unlockTouch();
                break;
        }
    }

    /**
     * No button is kept in a field here, so there is no listener to clear before the base
     * teardown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int getCode() {
        return DialogCode.News.getValue();
    }

    @Override
    public String getName() {
        return getArguments().getString(KEY_TAG);
    }
}
