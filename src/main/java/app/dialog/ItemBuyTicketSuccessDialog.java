/*
 * Shows a ticket-obtained notice with a light image that spins without end while the dialog is
 * started. Its single right button reports result code 1 with no payload; a tap on any other view
 * only releases the touch lock again.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import app.ui.button.ButtonClickBinder;
import app.define.DialogCode;
import common.dialog.BaseDialogFragment;

import com.jalmetor.gomipoi.R;

public class ItemBuyTicketSuccessDialog extends BaseDialogFragment implements View.OnClickListener
{
    private static final String ARG_KEY = "#1#" ;

    private ButtonClickBinder leftClick ;
    private ButtonClickBinder rightClick ;
    private Button rightButton ;
    private ImageView lightImage ;

    public static ItemBuyTicketSuccessDialog newInstance()
    {
        ItemBuyTicketSuccessDialog dialog = new ItemBuyTicketSuccessDialog() ;
        Bundle args = new Bundle() ;
        dialog.setArguments( args ) ;
        return dialog ;
    }

    @Override
    protected View onCreateView( Dialog dialog )
    {
        View root = getInflater().inflate( R.layout.dialog_exchange_ticket_get , null ) ;
        if( root == null )return super.onCreateView( dialog ) ;

        // Kept so onStart can animate it; onStart skips the spin when the layout lacks it.
        lightImage = ( ImageView )root.findViewById( R.id.imageViewLight ) ;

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
    public int getCode(){ return DialogCode.ItemBuyTicketSuccess.getValue(); }

    /**
     * ダイアログの名前を取得します.
     *
     * @return String ダイアログのタグ名
     */
    @Override
    public String getName(){ return "ItemBuyTicketSuccessDialog" ; }

    /**
     * Locks first so repeated taps are ignored, and leaves the lock set once the result is sent.
     */
    @Override
    public void onClick( View view )
    {
        if( isTouchLocked() )return ;
        lockTouch();

        // 判定処理.
        if( view.getId() != R.id.buttonRight )
        {
            unlockTouch() ;
            return ;
        }

        // レスポンス.
        notifyResult( 1 , null ) ;
    }

    /**
     * Only the right button gets a listener here, so only it is cleared.
     */
    @Override
    public void onDestroyView()
    {
        leftClick = null ;
        rightClick = null ;
        if( rightButton != null )rightButton.setOnClickListener( null );
        super.onDestroyView() ;
    }

    /**
     * Runs on every start, so the spin begins again when the dialog comes back from being stopped.
     */
    @Override
    public void onStart() {
        super.onStart();

        if( lightImage != null ) {
            ViewGroup.LayoutParams params = lightImage.getLayoutParams();

            // The pivot is half the layout-param size in pixels, which is the image's centre only
            // when the layout gives it a fixed size; e.g. 200 by 200 px pivots at (100, 100).
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, params.width / 2.0f, params.height / 2.0f);

            // One full turn per 3000 ms at constant speed, restarting at 0 degrees forever.
            rotateAnimation.setDuration(3000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);

            lightImage.startAnimation(rotateAnimation);
        }
    }
}
