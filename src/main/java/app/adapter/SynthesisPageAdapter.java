/*
 * Builds the pages of the synthesis dialog's garbage picker from a BookGarbageData list.
 * instantiateItem inflates one page and fills the slots layoutItem1..6 and imageViewItem1..6,
 * looked up by resource name. getCount sizes the pager, and onClick forwards a tapped kind to the
 * ItemActionListener. The selection list is held by reference. To show a new selection, callers
 * replace it with setSelectedList and then call notifyDataSetChanged, which rebuilds every page
 * because getItemPosition always answers POSITION_NONE.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.application.GBApplication;
import app.data.BookGarbageData;
import app.define.DialogCode;

import com.jalmetor.gomipoi.R;

import java.util.ArrayList;
import java.util.List;

import lib.adapter.ItemActionListener;

/**
 * まぜまぜダイアログのゴミ選択ページ. BookPagerAdapterと同じく1ページに6つ並べます.
 * 開封済みのゴミだけがタップでき、タップはDialogCode.Synthesisのコードでリスナーへ渡します.
 */
public class SynthesisPageAdapter extends PagerAdapter implements View.OnClickListener {

	//	1ページのゴミの数
	private static final int ITEMS_PER_PAGE = 6;

	private Context context = null;

	private List<BookGarbageData> garbageList = null;

	//	選択中のゴミ(枠を選択状態で表示)
	private List<BookGarbageData> selectedList = new ArrayList<>();

	private ItemActionListener listener = null;

	public SynthesisPageAdapter(Context context, List<BookGarbageData> garbageList, ItemActionListener listener) {

		super();

		this.context = context;
		this.garbageList = garbageList;
		this.listener = listener;
	}

	/**
	 * 選択中のゴミを設定します. 表示はnotifyDataSetChangedの後に変わります.
	 */
	public void setSelectedList(List<BookGarbageData> selectedList) {

		// Keeps the caller's list itself, not a copy, so later edits to it also show on the next
		// rebuild. Passing null makes instantiateItem throw when it calls contains.
		this.selectedList = selectedList;
	}

	//	notifyDataSetChangedで全ページを作り直して選択を反映する
	@Override
	public int getItemPosition(Object object) {

		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View pagerView = LayoutInflater.from(context).inflate(R.layout.view_synthesis_pager, container, false);

		for(int i = 1; i <= ITEMS_PER_PAGE; i++) {

			// Slot i of page position maps to a flat index: page 2, slot 3 gives 2*6+2 = 14.
			int index = position * ITEMS_PER_PAGE + (i - 1);

			View layout = pagerView.findViewById(
					context.getResources().getIdentifier("layoutItem" + i, "id", context.getPackageName()));
			ImageView imageView = (ImageView)pagerView.findViewById(
					context.getResources().getIdentifier("imageViewItem" + i, "id", context.getPackageName()));

			// If the page layout lacks either named view, the slot is skipped instead of failing.
			if(layout == null || imageView == null) {
				continue;
			}

			//	ページに対してデータが存在しない枠は非表示
			if(index >= garbageList.size()) {
				layout.setVisibility(View.INVISIBLE);
				continue;
			}

			BookGarbageData garbage = garbageList.get(index);

			if(garbage.isUnopened()) {
				//	未開封はタップできない本の表示
				imageView.setImageResource(
						garbage.isColored() ? R.drawable.book_unopened_color : R.drawable.book_unopened);
				imageView.setTag(null);
				imageView.setOnClickListener(null);
			}
			else {
				imageView.setImageResource(garbage.getGarbageId().getImageResId());
				// The tag is how onClick learns which kind was tapped. Only opened kinds get both
				// the tag and the click listener.
				imageView.setTag(garbage);
				imageView.setOnClickListener(this);
			}

			// Selection is matched by BookGarbageData.equals, which compares only the GarbageId,
			// so a freshly built instance of the same kind still counts as selected.
			layout.setSelected(selectedList.contains(garbage));
		}

		container.addView(pagerView);

		((GBApplication)context).getScreenLayoutHelper().scaleView(pagerView);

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

	//	6つずつ、端数は繰り上げ
	@Override
	public int getCount() {

		if(garbageList == null || garbageList.isEmpty()) {
			return 0;
		}
		// Ceiling division: 6 items give (5/6)+1 = 1 page, 7 give (6/6)+1 = 2, and 15 give
		// (14/6)+1 = 3. On that last page indices 15 to 17 have no data, so three slots are
		// hidden.
		return ((garbageList.size() - 1) / ITEMS_PER_PAGE) + 1;
	}

	@Override
	public void onClick(View v) {

		// Views without a BookGarbageData tag are ignored. The tapped kind is passed as the action
		// payload under the Synthesis dialog code.
		if(!(v.getTag() instanceof BookGarbageData)) {
			return;
		}
		if(listener != null) {
			listener.onItemAction(DialogCode.Synthesis.getValue(), v.getTag());
		}
	}
}
