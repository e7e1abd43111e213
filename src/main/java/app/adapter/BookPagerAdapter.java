/*
 * Pages a list of book entries six to a page for a ViewPager and reports taps on opened books to a
 * BookClickListener. instantiateItem inflates one page and looks up slot views by generated ids
 * (layoutItem1 to 6, imageViewItem1 to 6, imageViewNew1 to 6). It hides slots past the end of the
 * list and tags each image with its book so onClick can recover it. The context must be the
 * GBApplication instance, because each page is cast to it for scaling.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.application.GBApplication;
import app.data.BookGarbageData;

import com.jalmetor.gomipoi.R;

import java.util.List;

public class BookPagerAdapter extends PagerAdapter implements View.OnClickListener {

	public interface BookClickListener {

		public void onBookClick(BookGarbageData bookData);
	}
	
	//	ゴミブックのデータを保持
	private List<BookGarbageData> books = null;
	
	private BookClickListener listener = null;
	
	public BookPagerAdapter(Context context, List<BookGarbageData> books, BookClickListener listener) {
		
		super();
		
		this.context = context;
		this.books = books;
		this.listener = listener;
	}
	
	//	Viewの再描画を有効にする
	@Override
	public int getItemPosition(Object object) {
		
		// Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so
		// changed book states are redrawn.
		return POSITION_NONE;
	}
	
	//	ViewPagerで指定ページのViewを生成するメソッド
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		//	表示するViewPagerのページを取得
		View pagerView
				= inflater.inflate(
						R.layout.view_item_book_pager,
						container,
						false);
		
		pagerView.setTag(position);
		
		if(context == null) {
			return pagerView;
		}
		
		//	ViewPagerの６アイテム分のViewのレイアウトを取得して設定を行う
		for(int i = 1; i <= 6; i++) {
			
			//	ページに対して6つ分のデータが存在しない場合はレイアウトを非表示にする
			if(position * 6 + (i - 1) >= books.size()) {
				
				String layoutName = "layoutItem" + i; 
		
				FrameLayout layout 
					= (FrameLayout)pagerView.findViewById(
							context.getResources().getIdentifier(
									layoutName,
									"id", 
									context.getPackageName()));
				
				if(layout != null) {
					layout.setVisibility(View.GONE);
				}
			}
			else {
				//	ゴミBook１件のデータ
				BookGarbageData book 
					= books.get(position * 6 + (i - 1));
			
				if(book != null) {
		
					{
						//	imageViewItem
						String imageViewName = "imageViewItem" + i; 
				
						ImageView imageView 
							= (ImageView)pagerView.findViewById(
									context.getResources().getIdentifier(
											imageViewName,
											"id", 
											context.getPackageName()));
						
						if(imageView != null) {
							
							//	ViewのTagに
							//	ゴミBookを設定
							imageView.setTag(book);
						
							int imageRes = 0;
						
							//	まだ見ていない場合はnotopenイメージを適用
							if(book.isUnopened()) {
						
								imageRes
									= (book.isColored())?
											R.drawable.book_unopened_color
										:	R.drawable.book_unopened;
								
								// Unopened books get no click listener, so they cannot be opened
								// from here; opened ones route to onClick.
								imageView.setOnClickListener(null);
							}
							else {
								imageRes 
									= book.getGarbageId().getImageResId();
							
								imageView.setOnClickListener(this);
							}
						
							// A zero resource id skips both setting the image and the NEW badge
							// for this slot.
							if(imageRes == 0) {
								continue;
							}
						
							imageView.setImageResource(imageRes);
						}
					}
					
					//	開封済みの場合はNEW表示の有無を指定
					if(!book.isUnopened()) {
						
						//	imageViewNew
						String imageViewNewName = "imageViewNew" + i; 
				
						ImageView imageViewNew
							= (ImageView)pagerView.findViewById(
									context.getResources().getIdentifier(
										imageViewNewName,
										"id",
										context.getPackageName()));
						
						if(imageViewNew != null) {
							imageViewNew.setVisibility(
									book.isNew()?
											View.VISIBLE
										:	View.GONE);
						}
					}
				}
			}
		}
		
		container.addView(pagerView);
		
		((GBApplication)context)
			.getScreenLayoutHelper()
			.scaleView(pagerView);
		
		return pagerView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View)object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}
	
	//	ViewPagerのページ総数を取得(１ページ６アイテム表示想定
	@Override
	public int getCount() {
	
		//	データが無い場合は0ページを返す
		if(books == null) {
			return 0;

		//	6アイテム表示で割り算、端数繰り上げ
		} else {
		
			// Ceiling division: 13 books give (12/6)+1 = 3 pages. An empty list gives (-1/6)+1 = 1
			// page, since integer division truncates toward zero, and that page has all six slots
			// hidden.
			return ((books.size() - 1) / 6) + 1;
		}
	}

	@Override
	public void onClick(View v) {
		
		if(v.getTag() != null) {
			
			// Only views tagged with a book are forwarded; the page root carries its Integer
			// position instead.
			if(!(v.getTag() instanceof BookGarbageData)) {
				return;
			}
			
			//	クリックされたゴミBookを通知
			if(listener != null) {
				listener.onBookClick((BookGarbageData)v.getTag());
			}
		}
	}
	
	//	コンテキスト
	private Context context = null;
}
