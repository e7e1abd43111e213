/*
 * Shows a waiting indicator that the user cannot dismiss, reported under the CaptureWaiting dialog
 * code.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import app.define.DialogCode;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

/**
 * インジケータ
 */
public class IndicatorDialog extends BaseDialogFragment
{

    /**
     * インスタンスの生成
     *
     * @return インジケータダイアログ
     */
    public static IndicatorDialog create()
    {
        // An empty bundle is still set, so getArguments is never null for dialogs built here.
        final IndicatorDialog fragment = new IndicatorDialog();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // ----------------------------------------------------------------------------------------
    // Override : Base

    @Override
    protected View onCreateView(Dialog dialog)
    {
        final View view = getInflater().inflate(R.layout.dialog_indicator, null);
        // Falls back to the base class view when inflation yields nothing.
        if (view == null)
        {
            return super.onCreateView(dialog);
        }
        return view;
    }

    @Override
    public int getCode()
    {
        return DialogCode.CaptureWaiting.getValue();
    }

    @Override
    public String getName()
    {
        return "Indicator";
    }

    @Override
    protected boolean isFullScreen()
    {
        return false;
    }

    @Override
    protected boolean isDismissible()
    {
        // Not dismissible, so the caller must close it once the wait is over.
        return false;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}
