/*
 * Dialog for combining three garbage entries chosen from a paged book. The pager adapter reports
 * taps on entries through onItemAction. Each tap toggles the entry in selectedGarbage, which is
 * capped at three and skips excluded items, and then refreshes both the adapter and the three slot
 * images. The synthesis button returns the three choices only when exactly three are selected, and
 * the scroll button returns a scroll request. Arrow buttons and swipes change the page, and the
 * page indicator and arrow visibility follow the scroll position. selectedGarbage is the one piece
 * of selection state, and both the adapter and the slots are redrawn from it.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.adapter.SynthesisPageAdapter;
import app.ui.button.ButtonClickBinder;
import app.data.BookGarbageData;
import app.define.DialogCode;
import app.define.GarbageId;
import app.define.ItemCode;
import app.define.SeData;
import app.jni.JniBridge;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.adapter.ItemActionListener;

/**
 * ポイコまぜまぜダイアログ
 */
public class SynthesisDialog extends BaseDialogFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener, ItemActionListener
{
    /**
     * 引数のキー
     */
    private static final String ARGUMENT_KEY = "#1#";

    /**
     * ページャー
     */
    private ViewPager viewPager = null;

    /**
     * 左矢印ボタン
     */
    private ImageButton arrowLeftButton = null;

    /**
     * 右矢印ボタン
     */
    private ImageButton arrowRightButton = null;

    /**
     * 合成ボタン
     */
    private ImageButton synthesisButton = null;

    /**
     * スクロールボタン
     */
    private Button scrollButton;

    /**
     * 選択しているゴミ
     */
    private List<BookGarbageData> selectedGarbage = null;

    /**
     * 合成ゴミスロット１
     */
    private ImageButton slotButton1 = null;

    /**
     * 合成ゴミスロット２
     */
    private ImageButton slotButton2 = null;

    /**
     * 合成ゴミスロット３
     */
    private ImageButton slotButton3 = null;

    /**
     * インスタンス生成
     *
     * @param name ダイアログ名
     * @return ダイアログ
     */
    public static SynthesisDialog newInstance(String name)
    {
        // The name is kept in the arguments so getName can return it later.
        final SynthesisDialog fragment = new SynthesisDialog();
        final Bundle args = new Bundle();
        args.putString(ARGUMENT_KEY, name);
        fragment.setArguments(args);
        return fragment;
    }

    // ----------------------------------------------------------------------------------------
    // Pager

    /**
     * ページャーの初期化
     */
    private void initPager(View view)
    {
        // The adapter gets this dialog as its ItemActionListener, so taps on entries come back to
        // onItemAction.
        final List<BookGarbageData> dataList = BookGarbageData.getList();
        this.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        final SynthesisPageAdapter adapter = new SynthesisPageAdapter(getAppContext(), dataList, this);
        this.viewPager.setAdapter(adapter);
        this.viewPager.addOnPageChangeListener(this);

    }

    /**
     * ゴミのON/OFFを切り替える
     *
     * @param bookGarbageData ゴミデータ
     */
    private void toggleGarbage(BookGarbageData bookGarbageData)
    {
        // Ignores taps until initSlots has created the selection list.
        if (bookGarbageData == null)
        {
            return;
        }
        if (this.selectedGarbage == null)
        {
            return;
        }

        // A tap on an entry that is already selected always deselects it, even when three are
        // chosen.
        if (this.selectedGarbage.contains(bookGarbageData))
        {
            this.selectedGarbage.remove(bookGarbageData);
        }
        else
        {
            // A size above 2 means three are already chosen. For example, with three selected a
            // fourth tap is ignored, and an excluded entry is never added.
            if (this.selectedGarbage.size() > 2 || bookGarbageData.isExcluded())
            {
                // 3つ選択済み、または対象外のゴミは追加しない
            }
            else
            {
                this.selectedGarbage.add(bookGarbageData);
            }
        }

        // ページャアダプターに現在の選択を見せる
        if (this.viewPager != null)
        {
            // The adapter receives this same list object, so its view of the selection matches the
            // slots. It is refreshed even when nothing changed.
            final SynthesisPageAdapter adapter = (SynthesisPageAdapter) this.viewPager.getAdapter();
            if (adapter != null)
            {
                adapter.setSelectedList(this.selectedGarbage);
                adapter.notifyDataSetChanged();
            }
        }
        refreshSlots();
    }

    // ----------------------------------------------------------------------------------------
    // Arrow

    /**
     * 矢印ボタンの初期化
     */
    private void initArrows(final View view)
    {
        // The arrows use a plain setOnClickListener, unlike the other buttons, which go through
        // ButtonClickBinder.
        this.arrowLeftButton = (ImageButton) view.findViewById(R.id.buttonArrowLeft);
        this.arrowLeftButton.setOnClickListener(this);

        this.arrowRightButton = (ImageButton) view.findViewById(R.id.buttonArrowRight);
        this.arrowRightButton.setOnClickListener(this);
    }

    /**
     * インジケータを更新する
     *
     * @param position ページ位置
     */
    private void updatePageIndicator(final int position)
    {
        // Called on every scroll callback, so it returns quietly whenever the fragment, the
        // dialog, the pager or the adapter is not available.
        if (getActivity() == null)
        {
            return;
        }
        if (getDialog() == null)
        {
            return;
        }
        if (this.viewPager == null)
        {
            return;
        }
        if (this.viewPager.getAdapter() == null)
        {
            return;
        }

        final int pageCount = this.viewPager.getAdapter().getCount();

        // 矢印を制御
        if (this.arrowLeftButton != null)
        {   //最初なら左矢印が見えない様に制御
            // With 4 pages, position 0 hides the left arrow, position 3 hides the right arrow, and
            // positions 1 and 2 show both.
            this.arrowLeftButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
        if (this.arrowRightButton != null)
        {   //最後なら右矢印が見えない様に制御
            this.arrowRightButton.setVisibility(position == pageCount - 1 ? View.GONE : View.VISIBLE);
        }

        // インジケータを変更
        for (int num = 1; num <= pageCount; num++)
        {
            // Indicator views are found by resource name, imageViewPage1 up to the page count. A
            // name with no matching view in the dialog is skipped by the null check below.
            final String indicatorName = "imageViewPage" + num;

            final int id = getResources().getIdentifier(indicatorName, "id", getActivity().getPackageName());

            final ImageView imageView = (ImageView) getDialog().findViewById(id);
            if (imageView != null)
            {
                final int index = num - 1;
                // Page numbers are one-based and positions zero-based, so position 2 selects
                // imageViewPage3.
                imageView.setSelected(index == position);
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    // Button

    /**
     * ボタンの初期化
     */
    private void initSynthesisButton(final View view)
    {
        // The synthesis button's clicks reach onClick through ButtonClickBinder.
        this.synthesisButton = (ImageButton) view.findViewById(R.id.buttonSynthesis);
        new ButtonClickBinder(this.synthesisButton, this);
    }

    // ----------------------------------------------------------------------------------------
    // Slot

    /**
     * スロットの初期化
     */
    private void initSlots(final View view)
    {
        // Creating the empty list here is what turns on toggleGarbage. Until this runs, taps are
        // ignored.
        this.selectedGarbage = new ArrayList<>();
        this.slotButton1 = (ImageButton) view.findViewById(R.id.imageButtonSynthesis1);
        this.slotButton2 = (ImageButton) view.findViewById(R.id.imageButtonSynthesis2);
        this.slotButton3 = (ImageButton) view.findViewById(R.id.imageButtonSynthesis3);
    }

    /**
     * 選択したゴミを下部へ
     */
    private void refreshSlots()
    {
        // index counts every selected entry, including one with no garbage id, whose slot is shown
        // but keeps its previous image.
        if (this.selectedGarbage == null)
        {
            return;
        }
        int index = 0;
        for (final BookGarbageData garbage : this.selectedGarbage)
        {
            // ゴミ画像
            {
                final GarbageId garbageId = garbage.getGarbageId();
                if (garbageId != null)
                {
                    final int resId = garbageId.getImageResId();

                    // Slots fill in selection order. Because toggleGarbage keeps at most three
                    // entries, no index beyond 2 reaches this switch.
                    switch (index)
                    {
                        case 0: // ゴミ1つ目
                            if (this.slotButton1 != null)
                            {
                                this.slotButton1.setImageResource(resId);
                            }
                            break;

                        case 1: // ゴミ2つ目
                            if (this.slotButton2 != null)
                            {
                                this.slotButton2.setImageResource(resId);
                            }
                            break;

                        case 2: // ゴミ3つ目
                            if (this.slotButton3 != null)
                            {
                                this.slotButton3.setImageResource(resId);
                            }
                            break;
                    }
                }
            }
            index++;
        }

        // スロットの表示を切り替え
        if (this.slotButton1 != null)
        {
            // Shows one slot per selected entry. For example, two selections show slots 1 and 2
            // and hide slot 3. Hidden slots keep their old images.
            this.slotButton1.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
        }
        if (this.slotButton2 != null)
        {
            this.slotButton2.setVisibility(index > 1 ? View.VISIBLE : View.GONE);
        }
        if (this.slotButton3 != null)
        {
            this.slotButton3.setVisibility(index > 2 ? View.VISIBLE : View.GONE);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Synthesis

    /**
     * ゴミの合成
     */
    private void synthesize()
    {
        // Exactly three selections send result 1 with response code 1 and the entries in the order
        // they were chosen. Any other count sends result 2 with no data.
        if (this.selectedGarbage == null)
        {
            return;
        }
        if (this.selectedGarbage.size() == 3)
        {
            final SynthesisDialogResponse response = new SynthesisDialogResponse
                    (
                            1, // 合成
                            this.selectedGarbage.get(0),
                            this.selectedGarbage.get(1),
                            this.selectedGarbage.get(2)
                    );
            notifyResult(1, response);
        }
        else
        {
            // データが足りない時は合成しない
            notifyResult(2, null);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Reset

    public void resetSelection()
    {
        // Public entry point for the caller to empty the selection, for example after handling a
        // result.
        this.clearSelection();
    }

    /**
     * 選択クリア
     */
    private void clearSelection()
    {
        // A fresh list replaces the old one and is handed to the adapter, so the adapter and the
        // slots again share one empty selection.
        this.selectedGarbage = new ArrayList<>();
        if (this.viewPager != null)
        {
            final SynthesisPageAdapter adapter = (SynthesisPageAdapter) this.viewPager.getAdapter();
            if (adapter != null)
            {
                adapter.setSelectedList(this.selectedGarbage);
                adapter.notifyDataSetChanged();
            }
        }
        refreshSlots();
    }

    // ----------------------------------------------------------------------------------------
    // Override : Base

    @Override
    protected View onCreateView(Dialog dialog)
    {
        // The init steps only wire views. Taps on entries can only arrive once the pager is shown,
        // and by then initSlots has run.
        final View view = getInflater().inflate(R.layout.dialog_synthesis, null);
        if (view == null)
        {
            return super.onCreateView(dialog);
        }

        // ページャーの初期化
        this.initPager(view);

        // 矢印ボタンの初期化
        this.initArrows(view);

        // 合成ボタンの初期化
        this.initSynthesisButton(view);

        // スロットの初期化
        this.initSlots(view);

        // スクロールボタン
        this.scrollButton = (Button) view.findViewById(R.id.buttonScroll);
        if (this.scrollButton != null)
        {
            new ButtonClickBinder(this.scrollButton, this);
        }
        return view;
    }

    @Override
    public int getCode()
    {
        return DialogCode.Synthesis.getValue();
    }

    @Override
    public String getName()
    {
        // Requires the fragment to come from newInstance; otherwise getArguments is null and this
        // throws.
        return this.getArguments().getString(ARGUMENT_KEY);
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
    public void onDestroyView()
    {
        // Click listeners are removed from each button as the view is torn down.
        if (this.arrowRightButton != null)
        {
            // リスナーを解除
            this.arrowRightButton.setOnClickListener(null);
        }
        if (this.arrowLeftButton != null)
        {
            // リスナーを解除
            this.arrowLeftButton.setOnClickListener(null);
        }
        if (this.synthesisButton != null)
        {
            // リスナーを解除
            this.synthesisButton.setOnClickListener(null);
        }
        if (this.scrollButton != null)
        {
            // リスナーを解除
            this.scrollButton.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //スクロールボタンのグレーアウト設定
        if (this.scrollButton != null)
        {
            // Enabled when any of the six BookOfSecrets items is owned at least once. It is
            // rechecked on every resume, so the button updates after returning to the dialog.
            boolean enable = (JniBridge.nativeGetItemOwnCount(ItemCode.BookOfSecrets1.getValue()) >= 1) || (JniBridge.nativeGetItemOwnCount(ItemCode.BookOfSecrets2.getValue()) >= 1)
                    || (JniBridge.nativeGetItemOwnCount(ItemCode.BookOfSecrets3.getValue()) >= 1) || (JniBridge.nativeGetItemOwnCount(ItemCode.BookOfSecrets4.getValue()) >= 1)
                    || (JniBridge.nativeGetItemOwnCount(ItemCode.BookOfSecrets5.getValue()) >= 1) || (JniBridge.nativeGetItemOwnCount(ItemCode.BookOfSecrets6.getValue()) >= 1);
            this.scrollButton.setEnabled(enable);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Override : ViewPager.OnPageChangeListener

    @Override
    public void onPageSelected(final int position)
    {
        // Selecting a page only plays a sound; the indicator and arrows are updated from
        // onPageScrolled.
        if (getBaseActivity() != null)
        {
            // Plays the page sound for every newly selected page.
            getBaseActivity().getSoundManager().play(SeData.PAGE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Fires repeatedly while the pager moves. position is the page at the left edge, so the
        // indicator settles on the final page once scrolling stops.
        this.updatePageIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(final int state)
    {

    }

    // ----------------------------------------------------------------------------------------
    // Override : View.OnClickListener

    /**
     * ボタンのクリックイベント
     */
    @Override
    public void onClick(final View view)
    {
        // The lock is taken before the id is known; the arrow branches and unmatched ids release
        // it again below.
        if (isTouchLocked())
        {
            // イベント実行中の場合は処理しない
            return;
        }

        lockTouch();

        switch (view.getId())
        {
            case R.id.buttonSynthesis: // まぜまぜ
            {
                // Returns without unlockTouch, so once a result is sent the dialog ignores
                // further clicks.
                this.synthesize();
                return;
            }

            case R.id.buttonArrowLeft: // 左矢印
            {
                if (getBaseActivity() != null)
                {
                    getBaseActivity().getSoundManager().play(SeData.YES);
                }
                // Moves one page left. viewPager is set in onCreateView before any click can
                // arrive.
                this.viewPager.arrowScroll(View.FOCUS_LEFT);
                break;
            }

            case R.id.buttonArrowRight: // 右矢印
            {
                if (getBaseActivity() != null)
                {
                    getBaseActivity().getSoundManager().play(SeData.YES);
                }
                this.viewPager.arrowScroll(View.FOCUS_RIGHT);
                break;
            }

            case R.id.buttonScroll: // スクロール
            {
                // A scroll request carries only code 2, with all three garbage fields left null.
                // The caller tells it apart from a synthesis by response.code, since both use
                // result 1.
                final SynthesisDialogResponse response = new SynthesisDialogResponse
                        (
                                2 // スクロール
                        );
                notifyResult(1, response);
                return;
            }
        }
        // Only arrow clicks and unmatched ids get here and release the touch lock.
        unlockTouch();
    }

    // ----------------------------------------------------------------------------------------
    // Override : ItemActionListener

    @Override
    public void onItemAction(final int code, final Object data)
    {
        // Only actions carrying the Synthesis dialog code and a BookGarbageData payload toggle the
        // selection; everything else is ignored.
        if (code == DialogCode.Synthesis.getValue())
        {
            if (data != null && data instanceof BookGarbageData)
            {
                final BookGarbageData bookGarbageData = (BookGarbageData) data;
                this.toggleGarbage(bookGarbageData);
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    // Response

    /**
     * レスポンスデータ
     */
    public static class SynthesisDialogResponse implements Serializable
    {
        /**
         * 種別
         * <br>    1 合成
         * <br>    2 スクロール
         */
        public int code;

        /**
         * 合成に使用するゴミ１
         */
        public BookGarbageData garbage1;

        /**
         * 合成に使用するゴミ２
         */
        public BookGarbageData garbage2;

        /**
         * 合成に使用するゴミ３
         */
        public BookGarbageData garbage3;

        /**
         * コンストラクタ
         *
         * @param code 種別
         */
        public SynthesisDialogResponse(final int code)
        {
            // Scroll form of the response; the garbage fields stay null.
            this.code = code;
        }

        /**
         * コンストラクタ
         *
         * @param code     種別
         * @param garbage1 合成に使用するゴミ１
         * @param garbage2 合成に使用するゴミ２
         * @param garbage3 合成に使用するゴミ３
         */
        public SynthesisDialogResponse
        (
                final int code,
                final BookGarbageData garbage1,
                final BookGarbageData garbage2,
                final BookGarbageData garbage3
        )
        {
            // Synthesis form of the response, holding the three entries in the order they were
            // selected.
            this.code = code;
            this.garbage1 = garbage1;
            this.garbage2 = garbage2;
            this.garbage3 = garbage3;
        }
    }
}
