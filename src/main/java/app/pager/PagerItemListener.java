package app.pager;

import app.data.ListItemData;

/**
 * アイテムのページャーでアイテムがタップされたときに呼ばれます.
 */
public interface PagerItemListener {

	/** 使うページャーでアイテムがタップされました. */
	void onItemUse(ListItemData data);

	/** 買うページャーでアイテムがタップされました. */
	void onItemBuy(ListItemData data);
}
