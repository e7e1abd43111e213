/*
 * FragmentActivity whose subclasses override isNoActionBar and isFullscreen to choose the window
 * features applied in onCreate, before super.onCreate and any setContentView. It also keeps a
 * one-way transition flag that subclasses set with startTransition and test with isTransitioning.
 */
package lib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 全画面やタイトルバーの有無をサブクラスが指定できるActivityです.
 * 画面遷移を一度だけ行うためのフラグも持ちます.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Starts false and only startTransition changes it. Nothing here resets it, so it stays true
     * for the rest of the activity's life.
     */
    private boolean transitioning = false;

    protected boolean isFullscreen() {
        return false;
    }

    protected boolean isNoActionBar() {
        return false;
    }

    protected boolean isTransitioning() {
        return transitioning;
    }

    protected void startTransition() {
        transitioning = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //  setContentViewの前にウィンドウの設定を行います.
        if (isNoActionBar()) {
            // requestWindowFeature throws once content has been added, so it must run before the
            // subclass sets its layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (isFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
    }
}
