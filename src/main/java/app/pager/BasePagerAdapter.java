/*
 * Adapts a list of ListItemData to a ViewPager in pages of three. Subclasses build each page,
 * while this base class counts pages and removes pages by treating the returned object as the page
 * View. getItemPosition forces pages that are on screen to rebuild after notifyDataSetChanged.
 */
package app.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import app.data.ListItemData;

import java.util.List;

/**
 * アイテムを1ページに3つずつ並べるページャーの基底クラスです. サブクラスはinstantiatePageで
 * ページのViewを作ってcontainerへ追加し、そのViewを返します.
 */
public abstract class BasePagerAdapter extends PagerAdapter implements View.OnClickListener {

	private static final int ITEMS_PER_PAGE = 3;

	protected Context context;
	protected List<ListItemData> items;
	protected PagerItemListener listener;

	public BasePagerAdapter(Context context, List<ListItemData> items, PagerItemListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	public abstract Object instantiatePage(ViewGroup container, int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return instantiatePage(container, position);
	}

	/**
	 * 3つで1ページ(端数は切り上げ). アイテムがなくても1ページです.
	 */
	@Override
	public int getCount() {
		int size = (items != null) ? items.size() : 0;
		// Rounds up: 7 items give (7 + 2) / 3 = 3 pages. A null or empty list gives max(1, 0) = 1.
		return Math.max(1, (size + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiatePage returns the page View itself.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast relies on instantiatePage returning a View.
		container.removeView((View) object);
	}

	/**
	 * notifyDataSetChangedで表示中のページも作り直します(所持数やグレーアウトを更新するため).
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
