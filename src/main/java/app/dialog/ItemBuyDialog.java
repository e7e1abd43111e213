/*
 * Shows a purchase confirmation for one item: its parts image, name image, price text and an
 * optional attention note, all read from the ListItemData serialized into the arguments. Either
 * button answers with that same item taken back out of the arguments, with result code 1 for the
 * left button and 2 for the right.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.button.ButtonClickBinder;
import app.data.ListItemData;
import app.define.DialogCode;
import app.define.ItemCode;
import app.view.OutlineTextView;
import common.dialog.BaseDialogFragment;
import lib.display.DensityUtil;

import com.jalmetor.gomipoi.R;

public class ItemBuyDialog extends BaseDialogFragment implements View.OnClickListener
{
    /**
     * The one key under which newInstance stores the item and both onCreateView and onClick read
     * it.
     */
    private static final String ARG_ITEM = "#1#" ;

    /**
     * The binders are only kept as fields and cleared in onDestroyView.
     */
    private ButtonClickBinder leftClick ;
    private ButtonClickBinder rightClick ;
    private Button rightButton ;
    private Button leftButton ;
    private ImageView partsImage ;
    private ImageView nameImage ;

    public static ItemBuyDialog newInstance( ListItemData data )
    {
        ItemBuyDialog dialog = new ItemBuyDialog() ;
        Bundle args = new Bundle() ;
        args.putSerializable( ARG_ITEM , data );
        dialog.setArguments( args ) ;
        return dialog ;
    }

    @Override
    protected View onCreateView( Dialog dialog )
    {
        View root = getInflater().inflate( R.layout.dialog_buy_item , null ) ;
        // If inflation yields nothing, the base class's view is used and none of the fields are
        // set.
        if( root == null )return super.onCreateView( dialog ) ;

        // May be null; every use below is guarded, leaving the images unset and the price blank.
        ListItemData data = ( ListItemData )getArguments().getSerializable( ARG_ITEM ) ;

        // パーツ画像.
        partsImage = ( ImageView )root.findViewById( R.id.imageViewParts  ) ;
        if( partsImage != null && data != null )
        {
            partsImage.setImageResource( data.getPartsImageResId() );
        }

        // アイテム名.
        nameImage = ( ImageView )root.findViewById( R.id.imageViewName  ) ;
        if( nameImage != null && data != null )
        {
            nameImage.setImageResource( data.getNameImageResId() );
        }

        // 価格.
        OutlineTextView gemText = ( OutlineTextView )root.findViewById( R.id.outlineTextViewGem ) ;
        if( gemText != null )
        {
            gemText.setOutlineTextAlign( 2 );
            // A 10 dp outline converted to pixels and cut to int, e.g. 20 px on a screen where
            // dpToPx doubles dp.
            gemText.setOutlineTextWidth( ( int )DensityUtil.dpToPx( getAppContext(), 10 ) );
            gemText.setText( data != null ? data.getPriceText() : "" );
        }

        TextView attention = ( TextView )root.findViewById( R.id.textViewAttention ) ;
        if( attention != null && data != null )
        {
            // 注意書きを表示するかを決定.※オトンとコタツでは注意書きは表示しない.
            attention.setVisibility( ( data.needsAttention() ? View.VISIBLE : View.GONE ) ) ;
            // These two item codes override needsAttention and always hide the note; itemCode must
            // be non-null here.
            if( data.itemCode.equals( ItemCode.OTON ) || data.itemCode.equals( ItemCode.KOTATSU ) )
            {
                attention.setVisibility( View.GONE ) ;
            }
        }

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
    public int getCode(){ return DialogCode.ItemBuy.getValue(); }

    /**
     * ダイアログの名前を取得します.
     *
     * @return String ダイアログのタグ名
     */
    @Override
    public String getName(){ return "ItemBuyDialog" ; }

    /**
     * ダイアログ背景をタップした時に閉じるかを指定します。
     * @return boolean true:閉じる false:閉じない.
     */
    @Override
    protected boolean isDismissible(){ return true ; }

    @Override
    protected boolean isFullScreen(){ return false ; }

    /**
     * Locks touch before deciding and unlocks only for an unknown view id; for a known button the
     * lock stays set after the result is sent.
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
            // The default label comes first, but Java matches switch labels by value, so their
            // order does not matter.
            default              : unlockTouch() ; return ;
            case R.id.buttonLeft : response = 1 ; break ;
            case R.id.buttonRight: response = 2 ; break ;
        }

        // レスポンス.
        notifyResult( response , getArguments().getSerializable( ARG_ITEM ) ) ;
    }

    /**
     * Nulls the binders and removes both click listeners before the base teardown.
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
