/*
 * Base for the app's dialogs. onCreateDialog builds a title-less Dialog with a transparent
 * background, applies isDismissible to cancelability, installs the View returned by the subclass's
 * onCreateView(Dialog), and stretches the window when isFullScreen is true. The back key first
 * goes through the overridable onBackPressed. A cancel, from back or an outside tap, tells the
 * host GBActivityBase to unlock its current fragment. Results reach the host only through
 * notifyResult, and only when the host is a GBActivityBase. A touch-lock flag is kept for
 * subclasses to guard against repeated taps.
 */
package common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.application.GBApplication;

import common.activity.GBActivityBase;

/**
 * ダイアログの基底クラスです. サブクラスはonCreateView(Dialog)で中身のViewを作り、
 * 結果はnotifyResultでホストのActivityへ渡します.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Changed only by lockTouch and unlockTouch. This class never sets it on its own, so
     * subclasses decide when it blocks input.
     */
    private boolean touchLocked = false;

    public BaseDialogFragment() {
    }

    /**
     * ダイアログのコードを取得します.
     */
    public abstract int getCode();

    /**
     * ダイアログの名前(タグ)を取得します.
     */
    public abstract String getName();

    /**
     * 戻るボタンや外側のタップで閉じるか.
     */
    protected boolean isDismissible() {
        return true;
    }

    /**
     * 画面全体を覆うか. falseのときは背景を暗くします.
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * ダイアログの中身を作ります.
     */
    protected View onCreateView(Dialog dialog) {
        return null;
    }

    /**
     * 戻るボタンが押されたときに呼ばれます. trueで閉じます.
     */
    protected boolean onBackPressed() {
        return isDismissible();
    }

    /**
     * 結果をホストのActivityへ渡します.
     */
    protected void notifyResult(int resultCode, Object data) {
        // A host of any other type receives nothing and no error is raised, so the result is lost.
        if (getActivity() instanceof GBActivityBase) {
            ((GBActivityBase) getActivity()).onDialogResult(this, resultCode, data);
        }
    }

    /**
     * 戻るボタンや外側のタップで結果なしに閉じたときは、表示中の画面のタップを戻します.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // getBaseActivity is null when the fragment is detached or the host is another type, and
        // then no unlock happens.
        if (getBaseActivity() != null) {
            getBaseActivity().unlockCurrentFragment();
        }
    }

    public boolean isTouchLocked() {
        return touchLocked;
    }

    public void lockTouch() {
        touchLocked = true;
    }

    public void unlockTouch() {
        touchLocked = false;
    }

    protected LayoutInflater getInflater() {
        return LayoutInflater.from(getActivity());
    }

    public GBActivityBase getBaseActivity() {
        if (getActivity() instanceof GBActivityBase) {
            return (GBActivityBase) getActivity();
        }
        return null;
    }

    /**
     * アプリケーションのContextです(GBApplicationにキャストできます).
     */
    public Context getAppContext() {
        // Needs the fragment to be attached; otherwise getActivity is null and this call throws.
        return getActivity().getApplicationContext();
    }

    public GBApplication getGameApplication() {
        return (GBApplication) getActivity().getApplication();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog is anonymous so the back key first asks BaseDialogFragment.onBackPressed.
        // Only a true answer lets Dialog's own handling run, which cancels a cancelable dialog and
        // so reaches onCancel.
        Dialog dialog = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                if (BaseDialogFragment.this.onBackPressed()) {
                    super.onBackPressed();
                }
            }
        };
        // Must come before any content is set, because Android rejects window features requested
        // afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //  中身を作る前に設定するので、中身の中でのsetCancelableが優先されます.
        setCancelable(isDismissible());

        // A null view leaves the dialog empty; the default onCreateView returns null.
        View view = onCreateView(dialog);
        if (view != null) {
            dialog.setContentView(view);
        }

        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background lets the content's own shape show. Without a full-screen
            // request the window keeps Dialog's default size.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (isFullScreen()) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
        return dialog;
    }
}
