/*
 * Picture book dialog built on the pager base, with pages drawn from BookGarbageData. Tapping an
 * opened book plays a sound, tells the engine to clear that garbage's NEW flag and shows its image
 * in an overlay. Tapping the overlay hides it, refills the list the adapter holds from a fresh
 * read, and refreshes the pager so the cleared flag disappears.
 */
package app.dialog;

import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;

import app.adapter.BookPagerAdapter;
import app.data.BookGarbageData;
import app.define.DialogCode;
import app.define.SeData;
import app.jni.JniBridge;
import app.ui.button.ButtonClickBinder;

import com.jalmetor.gomipoi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ゴミ図鑑ダイアログ
 * <br>    開封済みの本をタップすると拡大表示し、NEWを消します.
 * <br>    閉じるボタンと戻るボタンで結果2(データなし)を送ります.
 */
public class PictureBookDialog extends PagerDialog implements BookPagerAdapter.BookClickListener
{
    /**
     * 図鑑のデータ(アダプターと共有し、NEWを消した後に読み直す)
     */
    private final List<BookGarbageData> books = new ArrayList<>();

    /**
     * 拡大表示
     */
    private View enlargedLayout = null;

    /**
     * Image inside the overlay, replaced on each book tap with the garbage id's image resource.
     */
    private ImageView enlargedImage = null;

    /**
     * インスタンス生成
     *
     * @return ダイアログ
     */
    public static PictureBookDialog newInstance()
    {
        return new PictureBookDialog();
    }

    /**
     * 拡大表示を閉じて、NEWの消えた状態で図鑑を描き直す
     */
    private void hideEnlarged()
    {
        // The overlay goes first; the reload after it happens on every hide, even if nothing
        // changed.
        this.enlargedLayout.setVisibility(View.GONE);
        // Refilled in place instead of replaced, because the adapter keeps a reference to this
        // very list.
        this.books.clear();
        this.books.addAll(BookGarbageData.getList());
        if (this.viewPager.getAdapter() != null)
        {
            this.viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Override : PagerDialog

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_picture_book;
    }

    @Override
    protected PagerAdapter createAdapter()
    {
        // Cleared first so that a repeated view creation does not add a second copy of the books.
        this.books.clear();
        this.books.addAll(BookGarbageData.getList());
        return new BookPagerAdapter(getAppContext(), this.books, this);
    }

    @Override
    protected View onCreateView(Dialog dialog)
    {
        // The base inflates the layout and wires the pager and buttons first, which calls
        // createAdapter and fills books.
        final View view = super.onCreateView(dialog);

        this.enlargedLayout = view.findViewById(R.id.layoutEnlarged);
        // The overlay is bound as a clickable area so its taps reach onClick below.
        new ButtonClickBinder(this.enlargedLayout, this);

        this.enlargedImage = (ImageView) view.findViewById(R.id.imageViewEnlarged);

        return view;
    }

    @Override
    public int getCode()
    {
        return DialogCode.PictureBook.getValue();
    }

    @Override
    public String getName()
    {
        return "PictureBook";
    }

    @Override
    public void onDestroyView()
    {
        if (this.enlargedLayout != null)
        {
            this.enlargedLayout.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(final View view)
    {
        // 拡大表示を閉じる
        if (view.getId() == R.id.layoutEnlarged && !isTouchLocked())
        {
            this.hideEnlarged();
            return;
        }
        super.onClick(view);
    }

    // ----------------------------------------------------------------------------------------
    // Override : BookPagerAdapter.BookClickListener

    /**
     * 開封済みの本だけが届きます.
     */
    @Override
    public void onBookClick(final BookGarbageData bookData)
    {
        if (isTouchLocked())
        {
            return;
        }
        getGameApplication().getSoundManager().play(SeData.YES);

        // The engine clears the flag now, but the page keeps showing NEW until hideEnlarged
        // reloads the list.
        JniBridge.nativeClearGarbageNew(bookData.getGarbageId().getId());

        this.enlargedImage.setImageResource(bookData.getGarbageId().getImageResId());
        this.enlargedLayout.setVisibility(View.VISIBLE);
    }
}
