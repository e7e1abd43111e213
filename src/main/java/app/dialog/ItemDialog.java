/*
 * Shows an item screen with a Use tab and a Buy tab, each paging item cards in a ViewPager, plus
 * arrows, page dots and the current gem count. The selected tab and page live in the arguments
 * bundle, and refreshTabs and updatePageState redraw the tabs, arrows and dots from those two
 * values. Every report goes out with result code 1 and an ItemDialogResponse whose first number
 * marks the event: 0 gem frame tap, 1 buy, 2 use, 4 view created, 5 buy of a ticket item. Handlers
 * set the touch lock first; refreshTabs, refreshGem, the pager settling idle or a tap that does
 * nothing releases it.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.data.ItemDialogResponse;
import app.data.ListItemData;
import app.define.DialogCode;
import app.define.SeData;
import app.jni.JniBridge;
import app.util.GemFormatter;
import app.pager.BuyPagerAdapter;
import app.pager.PagerItemListener;
import app.pager.UsePagerAdapter;
import app.view.OutlineTextView;
import common.dialog.BaseDialogFragment;

import com.jalmetor.gomipoi.R;

public class ItemDialog extends BaseDialogFragment implements ViewPager.OnPageChangeListener , View.OnClickListener , PagerItemListener
{
    /**
     * Tab index: 0 is Use, 1 is Buy.
     */
    private static final String ARG_TAB  = "#1#" ;
    /**
     * Index of the page the pager shows, kept in step by onPageSelected and reset to 0 on each tab
     * switch.
     */
    private static final String ARG_PAGE = "#2#" ;

    private ViewPager pager ;
    private LinearLayout pageIndicator ;

    private ImageButton useTabButton ;
    private ImageButton buyTabButton ;

    private ImageView descriptImage ;
    private ImageView gemFrame ;
    private OutlineTextView gemText ;
    private ImageButton arrowLeft ;
    private ImageButton arrowRight ;

    /**
     * Redraws everything that depends on the tab: selection, description image and a fresh pager
     * adapter. It then resets the page to 0 and releases the touch lock that a tab tap set.
     */
    private void refreshTabs()
    {
        int tab = getArguments().getInt( ARG_TAB ) ;

        // タブの選択状態を設定.
        if( useTabButton != null )
        {
            useTabButton.setSelected( tab == 0 ) ;
        }

        if( buyTabButton != null )
        {
            buyTabButton.setSelected( tab == 1 ) ;
        }

        // 説明画像を設定.
        if( descriptImage != null )
        {
            descriptImage.setImageResource( tab == 0 ? R.drawable.item_descript_use : R.drawable.item_descript_buy ) ;
        }

        // ViewPagerの設定.
        if( pager != null )
        {
            PagerAdapter adapter ;
            if( tab == 0 )adapter = new UsePagerAdapter( getAppContext() , ListItemData.getUseItems() , this ) ;
            else         adapter = new BuyPagerAdapter( getAppContext() , ListItemData.getBuyItems() , this ) ;
            pager.setAdapter( adapter ) ;

            // A newly set adapter starts the pager on its first page, so the stored page is reset
            // to match.
            getArguments().putInt( ARG_PAGE , 0 ) ;
        }

        // updatePageState reads the pager's adapter without a null check, so the layout must
        // provide the pager.
        updatePageState() ;
        unlockTouch() ;
    }

    /**
     * Opens on the Use tab, first page.
     */
    public static ItemDialog newInstance()
    {
        ItemDialog dialog = new ItemDialog() ;
        Bundle args = new Bundle() ;
        args.putInt( ARG_TAB , 0 ) ;
        args.putInt( ARG_PAGE , 0 ) ;
        dialog.setArguments( args ) ;
        return dialog ;
    }

    /**
     * ページインジケーターにページ数分のマークを追加.
     */
    private void addPageDots()
    {
        ImageView dot ;
        // One dot per group of three buy items, rounded up: 7 items give (7 - 1) / 3 + 1 = 3 dots,
        // and 6 give 2. With no buy items, integer division truncates -1 / 3 to 0, which still
        // leaves one dot.
        int num = ( ListItemData.getBuyItems().size() - 1 ) / 3 + 1 ;
        // Dots are square at the indicator's layout height, with half that as the gap after every
        // dot but the last; pageIndicator must be present, as it is used without a null check.
        int dotSize = pageIndicator.getLayoutParams().height ;
        int blankSize = dotSize / 2 ;
        for( int i = 0 ; i < num ; i++ )
        {
            dot = new ImageView( getContext() ) ;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( dotSize , dotSize ) ;
            lp.rightMargin = ( i == num - 1 ) ? 0 : blankSize ;
            dot.setImageResource( R.drawable.selector_item_page ) ;
            pageIndicator.addView( dot , lp ) ;
        }
    }

    /**
     * Arrows hide at the ends: with 3 pages, page 0 hides the left arrow and page 2 the right.
     */
    private void updatePageState()
    {
        int     tab = getArguments().getInt( ARG_TAB ) ;
        int current = getArguments().getInt( ARG_PAGE ) ;
        int num     = pager.getAdapter().getCount() ;

        // 矢印の状態.
        if( arrowLeft != null )
        {
            arrowLeft.setVisibility( current == 0 ? View.GONE : View.VISIBLE ) ;
        }

        if( arrowRight != null )
        {
            arrowRight.setVisibility( current == num - 1 ? View.GONE : View.VISIBLE ) ;
        }

        // ドットの状態.
        if( pageIndicator != null )
        {
            for( int i = 0 ; i < pageIndicator.getChildCount() ; i++ )
            {
                View child = pageIndicator.getChildAt( i ) ;
                if( child == null )continue ;

                child.setSelected( current == i ) ;
                // Dots are built for the Buy pages, so on the Use tab any dot at or past the Use
                // page count is hidden; e.g. 3 dots and 2 Use pages hide the third.
                child.setVisibility( tab == 0 && i >= num ? View.GONE : View.VISIBLE ) ;
            }
        }
    }

    /**
     * Order matters: the dots must exist before refreshTabs calls updatePageState, which walks
     * them. The first adapter set here is replaced by refreshTabs anyway.
     */
    @Override
    protected View onCreateView( Dialog dialog )
    {
        View root = getInflater().inflate( R.layout.dialog_item , null ) ;
        if( root == null )return super.onCreateView( dialog ) ;

        // ビューページャー.
        pager = ( ViewPager )root.findViewById( R.id.viewPager ) ;
        if( pager != null )
        {
            pager.setAdapter( new UsePagerAdapter( getAppContext() , ListItemData.getUseItems(), this ) ) ;
            pager.addOnPageChangeListener( this ) ;
        }

        // タブボタン.
        useTabButton = ( ImageButton )root.findViewById( R.id.buttonUseIndex  ) ;
        if( useTabButton != null )
        {
            useTabButton.setOnClickListener( this ) ;
        }

        buyTabButton = ( ImageButton )root.findViewById( R.id.buttonBuyIndex  ) ;
        if( buyTabButton != null )
        {
            buyTabButton.setOnClickListener( this ) ;
        }

        // 説明画像.
        descriptImage = ( ImageView )root.findViewById( R.id.imageViewDescript  ) ;
        if( descriptImage != null )
        {
            descriptImage.setImageResource( R.drawable.item_descript_use );
        }

        // ジェム.
        gemFrame = ( ImageView )root.findViewById( R.id.imageViewGemFrame  ) ;
        if( gemFrame != null )
        {
            gemFrame.setOnClickListener( this );
        }

        gemText = ( OutlineTextView )root.findViewById( R.id.outlineTextViewGem ) ;
        if( gemText != null )
        {
            gemText.setOutlineTextAlign( 1 );
        }

        // ページインジケーター.
        pageIndicator = ( LinearLayout )root.findViewById( R.id.layoutPage ) ;
        addPageDots() ;

        // 矢印.
        arrowLeft = ( ImageButton )root.findViewById( R.id.buttonArrowLeft ) ;
        if( arrowLeft != null )
        {
            arrowLeft.setOnClickListener( this ) ;
        }

        arrowRight = ( ImageButton )root.findViewById( R.id.buttonArrowRight ) ;
        if( arrowRight != null )
        {
            arrowRight.setOnClickListener( this ) ;
        }

        // refreshGem shows the balance; refreshTabs then rebuilds the pager for the stored tab and
        // unlocks touch.
        refreshGem() ;
        refreshTabs() ;

        // Reports event 4 as soon as the view is built, before it is returned.
        notifyResult( 1 , new ItemDialogResponse( 4 , null ) ) ;

        return root ;
    }

    /**
     * Swipes and arrow taps both land here, keeping the stored page equal to the pager's.
     */
    @Override
    public void onPageSelected( int position )
    {
        if( getBaseActivity() != null )getBaseActivity().getSoundManager().play( SeData.PAGE ) ;

        getArguments().putInt( ARG_PAGE , position ) ;
        updatePageState() ;
    }

    @Override
    public void onPageScrolled( int position , float positionOffset , int positionOffsetPixels ){}

    /**
     * Reports event 2 with the chosen item and keeps touch locked.
     */
    @Override
    public void onItemUse( ListItemData data )
    {
        if( isTouchLocked() )return ;
        lockTouch() ;
        notifyResult( 1 , new ItemDialogResponse( 2 , data ) ) ;
    }

    /**
     * ダイアログのコードを取得します.
     *
     * @return int ダイアログコード
     */
    @Override
    public int getCode(){ return DialogCode.Item.getValue(); }

    /**
     * Releases the lock once a scroll settles, which ends the lock an arrow tap took after its
     * smooth scroll.
     */
    @Override
    public void onPageScrollStateChanged( int state )
    {
        if( state != ViewPager.SCROLL_STATE_IDLE )return ;
        unlockTouch() ;
    }

    /**
     * Ticket items are reported as event 5, all others as event 1.
     */
    @Override
    public void onItemBuy( ListItemData data )
    {
        if( isTouchLocked() )return ;
        lockTouch() ;
        notifyResult( 1 , data.isTicketItem() ? new ItemDialogResponse( 5 , data ) : new ItemDialogResponse( 1 , data ) ) ;
    }

    /**
     * ダイアログの名前を取得します.
     *
     * @return String ダイアログのタグ名
     */
    @Override
    public String getName(){ return "ItemDialog" ; }

    /**
     * ダイアログ背景をタップした時に閉じるかを指定します。
     * @return boolean true:閉じる false:閉じない.
     */
    @Override
    protected boolean isDismissible(){ return true ; }

    @Override
    protected boolean isFullScreen(){ return false ; }

    /**
     * Reads the gem count from the native side and shows it formatted, then always unlocks touch.
     * With no base activity attached it does nothing and leaves the lock as it is.
     */
    public void refreshGem()
    {
        if( getBaseActivity() == null )return ;

        int gem = JniBridge.nativeGetGem() ;

        if( gemText != null )
        {
            gemText.setText( GemFormatter.format( gem ) ) ;
        }

        unlockTouch() ;
    }

    /**
     * Makes the current adapter redraw its items; the pager must have an adapter.
     */
    public void notifyPagerChanged()
    {
        if( pager != null )pager.getAdapter().notifyDataSetChanged() ;
    }

    /**
     * Every tap locks first. Tab taps unlock through refreshTabs, arrow taps through
     * onPageScrollStateChanged, and taps that change nothing unlock at once.
     */
    @Override
    public void onClick( View view )
    {
        if( isTouchLocked() )return ;
        lockTouch() ;

        int page ;

        switch( view.getId() )
        {
            // タブ切り替え.
            case R.id.buttonUseIndex :
                // Tapping the tab already selected changes nothing and only releases the lock.
                if( getArguments().getInt( ARG_TAB ) == 0 ){ unlockTouch() ; return ; }
                if( getBaseActivity() != null )getBaseActivity().getSoundManager().play( SeData.YES ) ;
                getArguments().putInt( ARG_TAB , 0 ) ;
                refreshTabs() ;
                return ;
            case R.id.buttonBuyIndex :
                if( getArguments().getInt( ARG_TAB ) == 1 ){ unlockTouch() ; return ; }
                if( getBaseActivity() != null )getBaseActivity().getSoundManager().play( SeData.YES ) ;
                getArguments().putInt( ARG_TAB , 1 ) ;
                refreshTabs() ;
                return ;

            // ページ切り替え.
            case R.id.buttonArrowLeft  : if( getBaseActivity() != null )getBaseActivity().getSoundManager().play( SeData.YES ) ; if( this.pager == null )return ; page = getArguments().getInt( ARG_PAGE ) - 1 ; break ;
            // An arrow moves the stored page by one, e.g. page 1 to 2; the arrows are hidden at
            // the ends, so the target stays in range.
            case R.id.buttonArrowRight : if( getBaseActivity() != null )getBaseActivity().getSoundManager().play( SeData.YES ) ; if( this.pager == null )return ; page = getArguments().getInt( ARG_PAGE ) + 1 ; break ;

            // Reports event 0 and, unlike the other branches, leaves the lock set.
            case R.id.imageViewGemFrame:
                notifyResult( 1 , new ItemDialogResponse( 0 , null ) ) ;
                return ;

            default : unlockTouch() ; return ;
        }

        // Only the arrow cases reach this line, with the pager present.
        this.pager.setCurrentItem( page , true ) ;
    }

    /**
     * Removes every listener and the pager's adapter before the base teardown.
     */
    @Override
    public void onDestroyView()
    {
        if( arrowRight != null )arrowRight.setOnClickListener( null ) ;
        if( arrowLeft  != null )arrowLeft.setOnClickListener( null ) ;

        if( gemFrame != null )gemFrame.setOnClickListener( null ) ;

        if( buyTabButton != null )buyTabButton.setOnClickListener( null ) ;
        if( useTabButton != null )useTabButton.setOnClickListener( null ) ;

        if( pager != null )
        {
            pager.clearOnPageChangeListeners() ;
            pager.setAdapter( null ) ;
        }

        super.onDestroyView() ;
    }
}
