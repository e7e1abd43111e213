/*
 * Builds the pages of a purchase pager; each page shows three consecutive items with an icon, an
 * owned-count label and a gray overlay for items that cannot be bought now. instantiatePage picks
 * items position*3 to position*3+2. The first slot is bound by bindBuyItem and the other two by
 * inline code with the same gray-out rules. isBuyDisabled reads game state through JniBridge when
 * the page is bound, so a page shows the state from when it was built. A tap on a slot passes the
 * tagged item to the listener's onItemBuy.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.application.GBApplication;
import app.data.ListItemData;
import app.define.ItemCode;
import app.define.ItemId;
import app.define.StageType;
import app.jni.JniBridge;
import app.view.OutlineTextView;

import com.jalmetor.gomipoi.R;

import java.util.List;

public class BuyPagerAdapter extends BasePagerAdapter {

	public BuyPagerAdapter(Context context, List<ListItemData> items, PagerItemListener listener) {
		super(context, items, listener);
	}

	private void bindBuyItem(ListItemData data, View item, ImageView imageItem, ImageView imageHave, OutlineTextView textHave, ImageView imageGrayout) {
		// The item is stored as the slot's tag so onClick can recover it; an empty slot gets a
		// null tag, which onClick ignores.
		item.setTag(data);
		item.setOnClickListener(this);

		// With no item, the whole slot is hidden, not only its contents.
		if (data == null) {
			item.setVisibility(View.GONE);
			imageItem.setVisibility(View.GONE);
			imageHave.setVisibility(View.GONE);
			textHave.setVisibility(View.GONE);
			imageGrayout.setVisibility(View.GONE);
			return;
		}

		boolean grayout = isBuyDisabled(data);
		// Disabling the slot view is what marks a grayed item as not buyable; onClick does not
		// repeat the check.
		item.setEnabled(!grayout);

		if (imageItem != null) {
			imageItem.setVisibility(View.VISIBLE);
			imageItem.setImageResource(data.getImageResId());
		}

		if (grayout) {
			if (imageHave != null) imageHave.setVisibility(View.GONE);
			if (textHave != null) textHave.setVisibility(View.GONE);
			if (imageGrayout != null) imageGrayout.setVisibility(View.VISIBLE);
		}
		else {
			if (imageHave != null) imageHave.setVisibility(View.VISIBLE);
			if (textHave != null) {
				textHave.setVisibility(View.VISIBLE);
				textHave.setOutlineTextAlign(2);
				textHave.setText(data.getBuyHaveText());
			}
			if (imageGrayout != null) imageGrayout.setVisibility(View.GONE);
			
			// The garden key shows no owned count even when it can be bought.
			if (data.itemId.equals(ItemId.GARDEN_KEY)) {
				if (imageHave != null) imageHave.setVisibility(View.GONE);
				if (textHave != null) textHave.setVisibility(View.GONE);					
			}
		}
	}

	/**
	 * Returns true at the first rule that matches, so an item listed under several rules, such as
	 * the middle and big dustboxes, is grayed if any one of them applies. A null item returns
	 * false, which lets the inline slots call this for empty positions.
	 */
	private boolean isBuyDisabled(ListItemData data) {
		if (data == null) {
			return false;
		}

		// 電池は掃除機を持っていないときグレーアウト
		if (data.itemId.equals(ItemId.BATTERY)) {
			// The battery cannot be bought while the owned count of AUTO_BRROM is zero or less,
			// whatever the battery count itself is.
			if (JniBridge.nativeGetItemOwnCount(ItemCode.AUTO_BRROM.getValue()) <= 0) {
				return true;
			}
		}

		// 所持しているときグレーアウト
		if (data.itemId.equals(ItemId.BookOfSecrets1)
				|| data.itemId.equals(ItemId.BookOfSecrets2)
				|| data.itemId.equals(ItemId.BookOfSecrets3)
				|| data.itemId.equals(ItemId.BookOfSecrets4)
				|| data.itemId.equals(ItemId.BookOfSecrets5)
				|| data.itemId.equals(ItemId.BookOfSecrets6)
				|| data.itemId.equals(ItemId.PoikoRoomKey)
				|| data.itemId.equals(ItemId.AUTO_BRROM)
				|| data.itemId.equals(ItemId.OTON)
				|| data.itemId.equals(ItemId.KOTATSU)
				|| data.itemId.equals(ItemId.GARDEN_KEY)) {
			// One-off items are grayed once the native owned count for their own item code is
			// above zero.
			if (JniBridge.nativeGetItemOwnCount(data.itemCode.getValue()) > 0) {
				return true;
			}
		}

		// ゴミ箱はガーデンステージの時グレーアウト
		if (data.itemId.equals(ItemId.DustboxMiddle)
				|| data.itemId.equals(ItemId.DustboxMiddlePoiko)
				|| data.itemId.equals(ItemId.DustboxBig)
				|| data.itemId.equals(ItemId.DustboxBigPoiko)
				|| data.itemId.equals(ItemId.GARBAGE_CAN_XL)
				|| data.itemId.equals(ItemId.GARBAGE_CAN_XL_ROOM)) {
			// The stage is read live from native code; while it equals the Garden stage, every
			// listed dustbox is grayed.
			int stageType = JniBridge.nativeGetCurrentStage();
			if (stageType == StageType.Garden.getValue()) {
				return true;
			}
		}

		// 秘密部屋の鍵と一部のゴミ箱は所持しているときグレーアウト
		if (data.itemId.equals(ItemId.RoomSecret1)
				|| data.itemId.equals(ItemId.RoomSecret2)
				|| data.itemId.equals(ItemId.RoomSecret3)
				|| data.itemId.equals(ItemId.RoomSecret4)
				|| data.itemId.equals(ItemId.RoomSecret5)
				|| data.itemId.equals(ItemId.RoomSecret6)
				|| data.itemId.equals(ItemId.DustboxMiddle)
				|| data.itemId.equals(ItemId.DustboxMiddlePoiko)
				|| data.itemId.equals(ItemId.DustboxBig)
				|| data.itemId.equals(ItemId.DustboxBigPoiko)) {
			// Here ownership comes from the item data's isOwned, not from the native count used
			// above.
			if (data.isOwned()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public Object instantiatePage(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(this.context);

		View view = inflater.inflate(R.layout.view_item_buy_pager, container, false);
		view.setTag(position);

		View group1 = view.findViewById(R.id.layoutItem1);
		if (group1 != null) {
			// Example: page 2 uses indexes 6, 7 and 8; with seven items, index 8 is past the end
			// and that slot gets null.
			int index = position * 3;
			ListItemData item = null;
			if ((items.size() > index) && (index >= 0)) {
				item = items.get(index);
			}

			ImageView image = (ImageView)group1.findViewById(R.id.imageViewItem1);
			ImageView imageHave = (ImageView)group1.findViewById(R.id.imageViewItemHave1);
			OutlineTextView text = (OutlineTextView)group1.findViewById(R.id.outlineTextViewHave1);
			ImageView imageGrayout = (ImageView)group1.findViewById(R.id.imageViewGrayout1);

			bindBuyItem(item, group1, image, imageHave, text, imageGrayout);
		}

		View group2 = view.findViewById(R.id.layoutItem2);
		if (group2 != null) {
			int index = position * 3 + 1;
			ListItemData item = null;
			if ((items.size() > index) && (index >= 0)) {
				item = items.get(index);
			}

			// Unlike the first slot, an empty slot here stays visible, and only its image and
			// count views are set to GONE.
			group2.setTag(item);
			group2.setOnClickListener(this);

			int visibility = View.VISIBLE;
			if (item == null) {
				visibility = View.GONE;
			}

			// 購入できないときグレーアウト
			boolean grayout = isBuyDisabled(item);

			group2.setEnabled(!grayout);

			ImageView image = (ImageView)group2.findViewById(R.id.imageViewItem2);
			if (image != null) {
				image.setVisibility(visibility);
				image.setImageResource((item != null) ? item.getImageResId() : 0);
			}

			if (grayout) {
				ImageView imageHave = (ImageView)group2.findViewById(R.id.imageViewItemHave2);
				if (imageHave != null) imageHave.setVisibility(View.GONE);
				OutlineTextView textHave = (OutlineTextView)group2.findViewById(R.id.outlineTextViewHave2);
				if (textHave != null) textHave.setVisibility(View.GONE);
			}
			else {
				ImageView imageHave = (ImageView)group2.findViewById(R.id.imageViewItemHave2);
				if (imageHave != null) imageHave.setVisibility(visibility);
				OutlineTextView textHave = (OutlineTextView)group2.findViewById(R.id.outlineTextViewHave2);
				if (textHave != null) {
					textHave.setVisibility(visibility);
					textHave.setOutlineTextAlign(2);
					textHave.setText((item != null) ? item.getBuyHaveText() : "");
				}
			}

			ImageView imageGrayout = (ImageView)group2.findViewById(R.id.imageViewGrayout2);
			if (imageGrayout != null) {
				imageGrayout.setVisibility(grayout ? View.VISIBLE : View.GONE);
			}
		}

		View group3 = view.findViewById(R.id.layoutItem3);
		if (group3 != null) {

			int index = position * 3 + 2;
			ListItemData item = null;
			if ((items.size() > index) && (index >= 0)) {
				item = items.get(index);
			}

			group3.setTag(item);
			group3.setOnClickListener(this);

			int visibility = View.VISIBLE;
			if (item == null) {
				visibility = View.GONE;
			}

			boolean grayout = isBuyDisabled(item);

			// The same rules as the second slot, applied at index position*3+2.
			group3.setEnabled(!grayout);

			ImageView image = (ImageView)group3.findViewById(R.id.imageViewItem3);
			if (image != null) {
				image.setVisibility(visibility);
				image.setImageResource(item != null ? item.getImageResId() : 0);
			}

			if (grayout) {
				ImageView imageHave = (ImageView)group3.findViewById(R.id.imageViewItemHave3);
				if (imageHave != null) imageHave.setVisibility(View.GONE);
				OutlineTextView textHave = (OutlineTextView)group3.findViewById(R.id.outlineTextViewHave3);
				if (textHave != null) textHave.setVisibility(View.GONE);
			}
			else {
				ImageView imageHave = (ImageView) group3.findViewById(R.id.imageViewItemHave3);
				if (imageHave != null) imageHave.setVisibility(visibility);

				//アイテム所持数表示
				OutlineTextView textHave = (OutlineTextView) group3.findViewById(R.id.outlineTextViewHave3);
				if (textHave != null) {
					textHave.setVisibility(visibility);
					textHave.setOutlineTextAlign(2);
					textHave.setText((item != null) ? item.getBuyHaveText() : "");
				}
			}

			ImageView imageGrayout = (ImageView)group3.findViewById(R.id.imageViewGrayout3);
			if (imageGrayout != null) {
				imageGrayout.setVisibility(grayout ? View.VISIBLE : View.GONE);
			}
		}

		((GBApplication)context).getScreenLayoutHelper().scaleView(view);

		// The page view is added to the container and returned to the pager as the object for this
		// position.
		container.addView(view);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layoutItem1:
			case R.id.layoutItem2:
			case R.id.layoutItem3:
				// Tags that are null or not a ListItemData, as on empty slots, are ignored.
				if ((view.getTag() == null) || !(view.getTag() instanceof ListItemData)) return;
				if (listener != null) {
					listener.onItemBuy((ListItemData)view.getTag());
				}
			break;
			default:
		}
	}

}
