/*
 * Base for dialogs that page through content with left and right arrow buttons and close with a
 * close button. onCreateView inflates the subclass layout, installs the subclass adapter in the
 * pager and routes the three buttons to onClick. Arrow taps scroll one page, while close and back
 * both report result 2 with no data. The touch lock shared with the base class keeps a second tap
 * after close from reporting again.
 */
package app.dialog;

import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import app.define.SeData;
import app.ui.button.ButtonClickBinder;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

/**
 * 矢印でページを送るページャーと閉じるボタンを持つダイアログ
 * <br>    閉じるボタンと戻るボタンで結果2(データなし)を送ります.
 */
public abstract class PagerDialog extends BaseDialogFragment implements View.OnClickListener
{
    /**
     * ページャー
     */
    protected ViewPager viewPager = null;

    /**
     * Held so onDestroyView can detach its click listener.
     */
    private ImageButton arrowLeftButton = null;

    private ImageButton arrowRightButton = null;

    private Button closeButton = null;

    /**
     * レイアウト(viewPager, buttonArrowLeft, buttonArrowRight, buttonCloseを持つ)
     */
    protected abstract int getLayoutId();

    /**
     * ページャーのアダプター
     */
    protected abstract PagerAdapter createAdapter();

    // ----------------------------------------------------------------------------------------
    // Override : Base

    @Override
    protected View onCreateView(Dialog dialog)
    {
        // The layout must contain all four ids, because a null from findViewById would throw at
        // the first call on it below.
        final View view = getInflater().inflate(getLayoutId(), null);

        this.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // createAdapter runs on every view creation, so subclasses build a fresh adapter each
        // time.
        this.viewPager.setAdapter(createAdapter());

        this.arrowLeftButton = (ImageButton) view.findViewById(R.id.buttonArrowLeft);
        new ButtonClickBinder(this.arrowLeftButton, this);

        this.arrowRightButton = (ImageButton) view.findViewById(R.id.buttonArrowRight);
        new ButtonClickBinder(this.arrowRightButton, this);

        this.closeButton = (Button) view.findViewById(R.id.buttonClose);
        new ButtonClickBinder(this.closeButton, this);

        return view;
    }

    @Override
    protected boolean isFullScreen()
    {
        return false;
    }

    @Override
    protected boolean isDismissible()
    {
        return true;
    }

    @Override
    protected boolean onBackPressed()
    {
        // The result is reported before the base handles the press, so the receiver sees the same
        // outcome as a close tap.
        notifyResult(2, null);
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView()
    {
        // The null checks let this run even if onCreateView never assigned the buttons.
        if (this.arrowLeftButton != null)
        {
            this.arrowLeftButton.setOnClickListener(null);
        }
        if (this.arrowRightButton != null)
        {
            this.arrowRightButton.setOnClickListener(null);
        }
        if (this.closeButton != null)
        {
            this.closeButton.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    // ----------------------------------------------------------------------------------------
    // Override : View.OnClickListener

    @Override
    public void onClick(final View view)
    {
        if (isTouchLocked())
        {
            return;
        }

        switch (view.getId())
        {
            case R.id.buttonArrowLeft: // 左矢印
                getGameApplication().getSoundManager().play(SeData.YES);
                // Moves one page; on the first or last page arrowScroll does not wrap around.
                this.viewPager.arrowScroll(View.FOCUS_LEFT);
                break;

            case R.id.buttonArrowRight: // 右矢印
                getGameApplication().getSoundManager().play(SeData.YES);
                this.viewPager.arrowScroll(View.FOCUS_RIGHT);
                break;

            case R.id.buttonClose: // 閉じる
                // Locked before the result is reported and never unlocked here, so every later tap
                // on this dialog is ignored once close is pressed.
                lockTouch();
                getGameApplication().getSoundManager().play(SeData.NO);
                notifyResult(2, null);
                break;
        }
    }
}
