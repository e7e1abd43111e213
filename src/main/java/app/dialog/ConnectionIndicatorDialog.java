/*
 * Shows a small, non-full-screen progress indicator with no buttons that a tap outside cannot
 * close. It therefore stays up until other code removes it.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import app.define.DialogCode;
import common.dialog.BaseDialogFragment;

import com.jalmetor.gomipoi.R;

/**
 * Non-dismissible indicator with no buttons. It uses the Connection dialog code and the fixed tag
 * name "Indicator".
 */
public class ConnectionIndicatorDialog extends BaseDialogFragment
{
    public static ConnectionIndicatorDialog newInstance()
    {
        // The bundle is empty, but setArguments is still called so the fragment always has an
        // arguments bundle, including after the framework recreates it.
        ConnectionIndicatorDialog dialog = new ConnectionIndicatorDialog() ;
        Bundle args = new Bundle() ;
        dialog.setArguments( args ) ;
        return dialog ;
    }

    @Override
    protected View onCreateView( Dialog dialog )
    {
        // Inflated with no parent view, because the dialog itself hosts the result.
        View root = getInflater().inflate( R.layout.dialog_indicator , null ) ;
        // If inflation yields null, the base class supplies the content view instead.
        if( root == null )return super.onCreateView( dialog ) ;

        return root ;
    }

    /**
     * ダイアログのコードを取得します.
     *
     * @return int ダイアログコード
     */
    @Override
    public int getCode(){ return DialogCode.Connection.getValue(); }

    /**
     * ダイアログの名前を取得します.
     *
     * @return String ダイアログのタグ名
     */
    @Override
    public String getName(){ return "Indicator" ; }

    /**
     * ダイアログ背景をタップした時に閉じるかを指定します。
     * @return boolean true:閉じる false:閉じない.
     */
    @Override
    protected boolean isDismissible(){ return false ; }

    /**
     * Not full screen, so the indicator appears as a small window over the current screen.
     */
    @Override
    protected boolean isFullScreen(){ return false ; }

    /**
     * Only delegates; this dialog sets no listeners, so there is nothing of its own to release.
     */
    @Override
    public void onDestroyView(){ super.onDestroyView() ; }
}
