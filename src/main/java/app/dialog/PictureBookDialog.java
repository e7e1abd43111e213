package app.dialog;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.adapter.BookPagerAdapter;
import app.data.BookGarbageData;
import app.define.DialogCode;
import app.define.SeData;
import app.jni.JniBridge;
import app.ui.button.ButtonClickBinder;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * ゴミ図鑑ダイアログ
 * <br>    開封済みの本をタップすると拡大表示し、NEWを消します.
 * <br>    閉じるボタンと戻るボタンで結果2(データなし)を送ります.
 */
public class PictureBookDialog extends BaseDialogFragment
        implements View.OnClickListener, BookPagerAdapter.BookClickListener
{
    /**
     * ページャー
     */
    private ViewPager viewPager = null;

    /**
     * 図鑑のデータ(アダプターと共有し、NEWを消した後に読み直す)
     */
    private final List<BookGarbageData> books = new ArrayList<>();

    private ImageButton arrowLeftButton = null;
    private ImageButton arrowRightButton = null;
    private Button closeButton = null;

    /**
     * 拡大表示
     */
    private View enlargedLayout = null;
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
        this.enlargedLayout.setVisibility(View.GONE);

        this.books.clear();
        this.books.addAll(BookGarbageData.getList());
        if (this.viewPager.getAdapter() != null)
        {
            this.viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Override : Base

    @Override
    protected View onCreateView(Dialog dialog)
    {
        final View view = getInflater().inflate(R.layout.dialog_picture_book, null);

        this.books.clear();
        this.books.addAll(BookGarbageData.getList());
        this.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        this.viewPager.setAdapter(new BookPagerAdapter(getAppContext(), this.books, this));

        this.arrowLeftButton = (ImageButton) view.findViewById(R.id.buttonArrowLeft);
        new ButtonClickBinder(this.arrowLeftButton, this);
        this.arrowRightButton = (ImageButton) view.findViewById(R.id.buttonArrowRight);
        new ButtonClickBinder(this.arrowRightButton, this);
        this.closeButton = (Button) view.findViewById(R.id.buttonClose);
        new ButtonClickBinder(this.closeButton, this);

        this.enlargedLayout = view.findViewById(R.id.layoutEnlarged);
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
        notifyResult(2, null);
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView()
    {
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
        if (this.enlargedLayout != null)
        {
            this.enlargedLayout.setOnClickListener(null);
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
                this.viewPager.arrowScroll(View.FOCUS_LEFT);
                break;

            case R.id.buttonArrowRight: // 右矢印
                getGameApplication().getSoundManager().play(SeData.YES);
                this.viewPager.arrowScroll(View.FOCUS_RIGHT);
                break;

            case R.id.layoutEnlarged: // 拡大表示を閉じる
                this.hideEnlarged();
                break;

            case R.id.buttonClose: // 閉じる
                lockTouch();
                getGameApplication().getSoundManager().play(SeData.NO);
                notifyResult(2, null);
                break;
        }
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

        JniBridge.nativeClearGarbageNew(bookData.getGarbageId().getId());

        this.enlargedImage.setImageResource(bookData.getGarbageId().getImageResId());
        this.enlargedLayout.setVisibility(View.VISIBLE);
    }
}
