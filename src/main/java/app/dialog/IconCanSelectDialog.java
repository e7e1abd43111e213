/*
 * Shows a two-panel dialog: a top panel with upgrade, clean and gimme buttons, and a friend list
 * panel that starts hidden. Upgrade and clean report a USE_ITEM response at once. Gimme slides the
 * top panel out to the left and the list in from the right; when the list's slide ends,
 * requestData reports a DATA_GET response with result code 1. Friend rows arrive later through
 * setFriends, which builds the list adapter on first use. A back press while the list is showing
 * reverses the slide instead of closing, and every button and row handler checks and sets the
 * shared touch lock first.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.adapter.FriendsPresentAdapter;
import app.ui.button.ButtonClickBinder;
import app.data.friend.IconCanSelectDialogResponse;
import app.data.http.FriendsForPresentRequestResponse;
import app.define.DialogCode;
import app.define.FriendActionCode;
import app.define.SeData;
import common.dialog.BaseDialogFragment;
import lib.adapter.ItemActionListener;
import lib.ui.animation.AnimationListener;
import lib.ui.animation.AnimationRunner;
import lib.log.Logger;

import com.jalmetor.gomipoi.R;

import java.util.List;

/**
 * Which panel is current is held only in the views' visibility: showList makes the list VISIBLE at
 * once, showTop hides it when its slide ends, and onBackPressed reads it.
 */
public class IconCanSelectDialog extends BaseDialogFragment
{
    /**
     * A fixed key, so restored arguments are found again in a new process.
     */
    private static final String ARG_TAG = "#1#" ;

    private Button upgradeButton ;
    private Button cleanButton ;
    private Button gimmeButton ;

    /**
     * Has no adapter until the first setFriends call; a null adapter is how setFriends knows it
     * must build one.
     */
    private ListView listView ;
    private View topLayout ;
    private View listLayout ;

    /**
     * Stores the name in the arguments bundle, which getName returns unchanged; a null name makes
     * getName return null.
     */
    public static IconCanSelectDialog newInstance( String name )
    {
        IconCanSelectDialog dialog = new IconCanSelectDialog() ;
        Bundle args = new Bundle() ;
        args.putString( ARG_TAG , name ) ;
        dialog.setArguments( args ) ;
        return dialog ;
    }

    /**
     * Runs only from the end of the list's slide-in, so the request goes out once the list is on
     * screen; the response carries DATA_GET and no friend, and touch stays locked after it.
     */
    private void requestData()
    {
        lockTouch() ;
        notifyResult( 1 , new IconCanSelectDialogResponse( FriendActionCode.DATA_GET , null ) ) ;
    }

    /**
     * Both slides last 200 ms and start together. The top panel is set GONE when its slide ends,
     * and the list's end callback issues requestData. If listLayout is missing, no request is sent
     * and touch stays locked from the gimme tap.
     */
    private void showList()
    {
        if( topLayout != null )
        {
            AnimationRunner runner = new AnimationRunner( 1 , topLayout , new AnimationListener(){
                @Override
                public void onAnimationStarted( int id , Animation animation ){}
                @Override
                public void onAnimationRepeated( int id , Animation animation ){}
                @Override
                public void onAnimationEnded( int id , Animation animation ){ topLayout.setVisibility( View.GONE ); }
            } ) {
                @Override
                public Animation createAnimation()
                {
                    // Moves from its own position to one full width to the left, e.g. a 300 px
                    // wide panel ends 300 px left of where it sits, fully out of its slot.
                    Animation out = new TranslateAnimation( 0.0f, -topLayout.getWidth(), 0.0f , 0.0f ) ;

                    // Fill-after holds the moved-out position between the animation's end and the
                    // GONE set in onAnimationEnded, so the panel does not flash back.
                    out.setFillBefore( true ) ;
                    out.setFillAfter(  true ) ;
                    out.setDuration( 200 );
                    return out ;
                }
            } ;
            runner.start() ;
        }

        if( listLayout != null )
        {
            AnimationRunner runner = new AnimationRunner( 1 , listLayout , new AnimationListener(){
                @Override
                public void onAnimationStarted( int id , Animation animation ){}
                @Override
                public void onAnimationRepeated( int id , Animation animation ){}
                @Override
                public void onAnimationEnded( int id , Animation animation ){ requestData() ; }
            } ) {
                @Override
                public Animation createAnimation()
                {
                    // Starts one list width to the right and ends at its laid-out place, the
                    // mirror of the top panel's exit.
                    Animation out = new TranslateAnimation( listLayout.getWidth(), 0.0f, 0.0f , 0.0f ) ;

                    out.setFillBefore( true ) ;
                    out.setFillAfter(  true ) ;
                    out.setDuration( 200 );
                    return out ;
                }
            } ;
            runner.start() ;
            // Set VISIBLE here rather than at the animation's end, so onBackPressed treats the
            // list as showing from the start of the slide.
            listLayout.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Reverses showList: the top panel slides back in from the left and the list slides out to the
     * right, each over 200 ms. Touch is unlocked only when the top panel's slide ends; the list
     * goes GONE when its own slide ends, so until then a back press still sees it as visible.
     */
    private void showTop()
    {
        if( topLayout != null )
        {
            AnimationRunner runner = new AnimationRunner( 1 , topLayout , new AnimationListener(){
                @Override
                public void onAnimationStarted( int id , Animation animation ){}
                @Override
                public void onAnimationRepeated( int id , Animation animation ){}
                @Override
                public void onAnimationEnded( int id , Animation animation ){ unlockTouch() ; }
            } ) {
                @Override
                public Animation createAnimation()
                {
                    Animation out = new TranslateAnimation( -topLayout.getWidth(), 0.0f, 0.0f , 0.0f ) ;

                    out.setFillBefore( true ) ;
                    out.setFillAfter(  true ) ;
                    out.setDuration( 200 );
                    return out ;
                }
            } ;
            runner.start() ;
            topLayout.setVisibility( View.VISIBLE );
        }

        if( listLayout != null )
        {
            AnimationRunner runner = new AnimationRunner( 1 , listLayout , new AnimationListener(){
                @Override
                public void onAnimationStarted( int id , Animation animation ){}
                @Override
                public void onAnimationRepeated( int id , Animation animation ){}
                @Override
                public void onAnimationEnded( int id , Animation animation ){ listLayout.setVisibility( View.GONE ); }
            } ) {
                @Override
                public Animation createAnimation()
                {
                    Animation out = new TranslateAnimation( 0.0f , listLayout.getWidth(), 0.0f , 0.0f ) ;

                    out.setFillBefore( true ) ;
                    out.setFillAfter(  true ) ;
                    out.setDuration( 200 );
                    return out ;
                }
            } ;
            runner.start() ;
        }
    }

    /**
     * Builds the initial state: top panel visible, list hidden with no adapter, and the three
     * buttons wired. Every view lookup is null-checked, so a layout lacking a view just loses that
     * feature.
     */
    @Override
    protected View onCreateView( Dialog dialog )
    {
        View root = getInflater().inflate( R.layout.dialog_iconcan_select , null ) ;

        topLayout = root.findViewById( R.id.layoutTop ) ;
        if( topLayout != null )
        {
            topLayout.setVisibility( View.VISIBLE );
        }

        upgradeButton = ( Button )root.findViewById( R.id.buttonUpgrade ) ;
        cleanButton   = ( Button )root.findViewById( R.id.buttonClean   ) ;
        gimmeButton   = ( Button )root.findViewById( R.id.buttonGimme   ) ;

        // アップグレードボタン.
        if( upgradeButton != null )
        {
            new ButtonClickBinder( upgradeButton , new View.OnClickListener(){
                @Override
                public void onClick( View view )
                {
                    // Ignoring taps while locked and locking before reporting keeps a double tap
                    // from sending two responses.
                    if( isTouchLocked() )return ;
                    lockTouch();

                    // Sends USE_ITEM with no friend, the same payload the clean button sends.
                    notifyResult( 1 , new IconCanSelectDialogResponse( FriendActionCode.USE_ITEM , null ) ) ;
                }
            } ) ;
        }

        // クリーンボタン.
        if( cleanButton != null )
        {
            new ButtonClickBinder( cleanButton , new View.OnClickListener(){
                @Override
                public void onClick( View view )
                {
                    if( isTouchLocked() )return ;
                    lockTouch();

                    notifyResult( 1 , new IconCanSelectDialogResponse( FriendActionCode.USE_ITEM , null ) ) ;
                }
            } ) ;
        }

        // ジミーボタン.
        if( gimmeButton != null )
        {
            new ButtonClickBinder( gimmeButton , new View.OnClickListener(){
                @Override
                public void onClick( View view )
                {
                    if( isTouchLocked() )return ;
                    lockTouch();

                    // The confirm sound plays only when a base activity is attached; the panel
                    // switch happens either way.
                    if( getBaseActivity() != null )getBaseActivity().getSoundManager().play( SeData.YES ) ;
                    // Touch stays locked from here through both slides; requestData locks it again
                    // when the list arrives.
                    showList() ;
                }
            } ) ;
        }

        listLayout = root.findViewById( R.id.layoutList ) ;
        if( listLayout != null )
        {
            // Hidden at start, so onBackPressed lets the dialog close until gimme has been tapped.
            listLayout.setVisibility( View.GONE );
        }

        listView = ( ListView )root.findViewById( R.id.listView ) ;
        if( listView != null )
        {
            // ListView shows this empty view while the adapter is null or empty, so it also covers
            // the wait for setFriends.
            listView.setEmptyView( root.findViewById( R.id.textViewEmpty ) ) ;
            // Explicitly null so the first setFriends call builds the adapter.
            listView.setAdapter( null ) ;
        }

        return root ;
    }

    /**
     * If called before the view exists, the data is logged and dropped. The first call creates the
     * adapter; later calls pass the list to setItems. Touch is never released here.
     */
    public final void setFriends( List< FriendsForPresentRequestResponse > data )
    {
        // Guards calls made before onCreateView or against a layout without the list view.
        if( listView == null )
        {
            Logger.error( "NullPo" ) ;
            return ;
        }

        if( listView.getAdapter() == null )
        {
            // Row actions share the touch lock: a GIMME action locks and reports GIMME with the
            // tapped friend; any other code releases the lock straight away since nothing is
            // reported.
            listView.setAdapter( new FriendsPresentAdapter( getAppContext() , data, new ItemActionListener() {
                @Override
                public void onItemAction( int code , Object item )
                {
                    if( isTouchLocked() )return ;
                    lockTouch();

                    switch( FriendActionCode.fromValue( code ) )
                    {
                        case GIMME: notifyResult( 1 , new IconCanSelectDialogResponse( FriendActionCode.GIMME , ( FriendsForPresentRequestResponse )item )  ) ; break ;
                        default   : unlockTouch() ; break ;
                    }
                }
            } ) ) ;
        }
        else
        {
            ListAdapter adapter = listView.getAdapter() ;
            // Only setFriends puts a non-null adapter on this list, so the else branch runs only
            // if some other adapter was set on it.
            if( adapter instanceof FriendsPresentAdapter )
            {
                ( ( FriendsPresentAdapter )adapter ).setItems( data ) ;
            }
            else
            {
                Logger.error( "NullPo" ) ;
            }
        }
    }

    /**
     * ダイアログのコードを取得します.
     *
     * @return int ダイアログコード
     */
    @Override
    public int getCode(){ return DialogCode.IconCan_Select.getValue(); }

    /**
     * ダイアログの名前を取得します.
     *
     * @return String ダイアログのタグ名
     */
    @Override
    public String getName(){ return getArguments().getString( ARG_TAG ) ; }

    /**
     * ダイアログ背景をタップした時に閉じるかを指定します。
     * @return boolean true:閉じる false:閉じない.
     */
    @Override
    protected boolean isDismissible(){ return true ; }

    @Override
    protected boolean isFullScreen(){ return false ; }

    /**
     * Returns true when the list is absent or not VISIBLE. Otherwise it plays the NO sound, starts
     * showTop and returns false to keep the dialog open. Because the list stays VISIBLE until
     * showTop's slide ends, a second back press within those 200 ms starts showTop again.
     */
    @Override
    protected boolean onBackPressed()
    {
        // リスト表示中は閉じずにトップへ戻す.
        boolean ret = listLayout == null || listLayout.getVisibility() != View.VISIBLE ;

        if( ret == false )
        {
            if( getBaseActivity() != null )getBaseActivity().getSoundManager().play( SeData.NO ) ;
            showTop() ;
        }

        return ret ;
    }

    /**
     * Drops the click listeners from all three buttons before the base teardown, so their handlers
     * cannot run against a destroyed view.
     */
    @Override
    public void onDestroyView()
    {
        if( upgradeButton != null )upgradeButton.setOnClickListener( null ) ;
        if( cleanButton   != null )cleanButton.setOnClickListener( null ) ;
        if( gimmeButton   != null )gimmeButton.setOnClickListener( null ) ;

        super.onDestroyView() ;
    }
}
