/*
 * Asks the user to confirm buying a ticket at a fixed price of 500 gems. The left button reports
 * result code 1 and the right button code 2, neither with a payload, since the arguments hold
 * nothing to return.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.ui.button.ButtonClickBinder;
import app.define.DialogCode;
import app.util.GemFormatter;
import app.view.OutlineTextView;
import common.dialog.BaseDialogFragment;
import lib.display.DensityUtil;

import com.jalmetor.gomipoi.R;

public class ItemBuyTicketDialog extends BaseDialogFragment implements View.OnClickListener
{
    private static final String ARG_KEY = "#1#" ;

    private ButtonClickBinder leftClick ;
    private ButtonClickBinder rightClick ;
    private Button rightButton ;
    private Button leftButton ;

    /**
     * The arguments bundle is empty; nothing is read from it.
     */
    public static ItemBuyTicketDialog newInstance()
    {
        ItemBuyTicketDialog dialog = new ItemBuyTicketDialog() ;
        Bundle args = new Bundle() ;
        dialog.setArguments( args ) ;
        return dialog ;
    }

    @Override
    protected View onCreateView( Dialog dialog )
    {
        View root = getInflater().inflate( R.layout.dialog_exchange_ticket_buy , null ) ;
        if( root == null )return super.onCreateView( dialog ) ;

        // 価格.
        OutlineTextView gemText = ( OutlineTextView )root.findViewById( R.id.outlineTextViewGem ) ;
        // gemText is used without a null check, so the layout must contain outlineTextViewGem or
        // this throws NullPointerException.
        gemText.setOutlineTextAlign( 2 );
        gemText.setOutlineTextWidth( ( int )DensityUtil.dpToPx( getAppContext(), 10 ) );
        // The price is the constant 500, formatted by GemFormatter rather than read from item
        // data.
        gemText.setText( GemFormatter.format( 500 ) );

        leftButton = ( Button )root.findViewById( R.id.buttonLeft ) ;
        if( leftButton != null )
        {
            leftClick = new ButtonClickBinder( leftButton , this ) ;
        }

        rightButton = ( Button )root.findViewById( R.id.buttonRight ) ;
        if( rightButton != null )
        {
            rightClick = new ButtonClickBinder( rightButton , this ) ;
        }

        return root ;
    }

    /**
     * ダイアログのコードを取得します.
     *
     * @return int ダイアログコード
     */
    @Override
    public int getCode(){ return DialogCode.ItemBuyTicket.getValue(); }

    /**
     * ダイアログの名前を取得します.
     *
     * @return String ダイアログのタグ名
     */
    @Override
    public String getName(){ return "ItemBuyTicketDialog" ; }

    /**
     * Locks first and unlocks only for an unknown view id, then reports 1 for the left button or 2
     * for the right with a null payload, keeping the lock set.
     */
    @Override
    public void onClick( View view )
    {
        if( isTouchLocked() )return ;
        lockTouch();

        int response ;

        // 判定処理.
        switch( view.getId() )
        {
            default              : unlockTouch() ; return ;
            case R.id.buttonLeft : response = 1 ; break ;
            case R.id.buttonRight: response = 2 ; break ;
        }

        // レスポンス.
        notifyResult( response , null ) ;
    }

    /**
     * Clears the binders and both click listeners before the base teardown.
     */
    @Override
    public void onDestroyView()
    {
        leftClick = null ;
        rightClick = null ;
        if( rightButton != null )rightButton.setOnClickListener( null );
        if( leftButton  != null )leftButton.setOnClickListener( null );
        super.onDestroyView() ;
    }
}
