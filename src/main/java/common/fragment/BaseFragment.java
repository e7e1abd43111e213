/*
 * Base for screen fragments. It forwards dialogs, events, activity changes and navigation to the
 * host GBActivityBase, and silently does nothing when the host is missing or of another type. A
 * touch-lock flag lets subclasses ignore repeated taps during a transition; onResume always clears
 * it, so a lock lasts only until the fragment resumes. When getAdContainerId is non-zero,
 * onViewCreated inflates the banner placeholder into that container. A main-looper Handler is
 * created lazily and kept for the fragment's lifetime.
 */
package common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.activity.GameActivity;
import app.define.ChangeActivityCode;
import app.define.DialogCode;
import app.define.FragmentEventCode;

import com.jalmetor.gomipoi.R;

import common.activity.GBActivityBase;

import lib.fragment.FragmentNavigator;

/**
 * 画面Fragmentの基底クラスです. 連打防止のロック、ダイアログ表示、Activityへのイベント送信を持ちます.
 */
public abstract class BaseFragment extends Fragment {

    private boolean touchLocked = false;
    /**
     * Created on the first getMainHandler call and then reused, so all posts go to the same
     * main-thread queue.
     */
    private Handler mainHandler;

    /**
     * 広告を表示するコンテナのIDです. 0は広告なしです.
     */
    protected int getAdContainerId() {
        return 0;
    }

    /**
     * ViewPagerなどの中に置かれる子Fragmentか.
     */
    protected boolean isChildFragment() {
        return false;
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

    /**
     * ホストのActivityです. まだ付いていない、またはGBActivityBaseでない場合はnullです.
     */
    public GBActivityBase getBaseActivity() {
        if (getActivity() instanceof GBActivityBase) {
            return (GBActivityBase) getActivity();
        }
        return null;
    }

    /**
     * ゲーム画面のActivityです. ゲーム画面以外ではnullです.
     */
    public GameActivity getGameActivity() {
        if (getActivity() instanceof GameActivity) {
            return (GameActivity) getActivity();
        }
        return null;
    }

    /**
     * アプリケーションのContextです(GBApplicationにキャストできます).
     */
    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public FragmentNavigator getFragmentNavigator() {
        // The host doubles as the FragmentNavigator. The result is null whenever getBaseActivity
        // is null, so callers must check it before showFragment.
        return getBaseActivity();
    }

    public void showDialog(DialogCode code, Object data) {
        if (getBaseActivity() != null) {
            getBaseActivity().showDialog(code, data);
        }
    }

    public void sendFragmentEvent(FragmentEventCode code, Object data) {
        if (getBaseActivity() != null) {
            // The activity receives the enum's int value rather than the enum itself.
            getBaseActivity().onFragmentEvent(code.getValue(), data);
        }
    }

    public void changeActivity(ChangeActivityCode code, Object data) {
        if (getBaseActivity() != null) {
            getBaseActivity().changeActivity(code.getValue(), data);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //  広告コンテナにはバナー広告の代わりの帯を置きます.
        if (getAdContainerId() != 0) {
            View adContainer = view.findViewById(getAdContainerId());
            // A missing id, or a view that is not a ViewGroup, is skipped without error.
            if (adContainer instanceof ViewGroup) {
                // attachToRoot true adds the placeholder to the container immediately.
                LayoutInflater.from(view.getContext()).inflate(R.layout.banner_placeholder, (ViewGroup) adContainer, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //  画面へ戻ったときは遷移時のロックを解除します.
        unlockTouch();
    }
}
