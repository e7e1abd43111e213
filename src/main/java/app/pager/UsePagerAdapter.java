/*
 * Builds the pages of an item-use pager; each page binds three consecutive list items through
 * bindUseItem into slots with an icon, an owned count, a use check mark and a gray overlay.
 * Gray-out comes from isUseDisabled, which reads bonus and usage state from JniBridge as well as
 * the item's ownership. On a tap, onClick recovers the item from the slot's tag and asks
 * isUseDisabled again with the state at that moment. Only if the item is usable does it pass the
 * item to the listener's onItemUse.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.application.GBApplication;
import app.data.ListItemData;
import app.define.ItemId;
import app.jni.JniBridge;
import app.view.OutlineTextView;

import com.jalmetor.gomipoi.R;

import java.util.List;

public class UsePagerAdapter extends BasePagerAdapter {

	public UsePagerAdapter(Context context, List<ListItemData> items, PagerItemListener listener) {
		super(context, items, listener);
	}

	private void bindUseItem(ListItemData data, View item, ImageView imageItem, ImageView imageHave, OutlineTextView textHave, ImageView imageUseCheck, ImageView imageGrayout) {
		// The slot carries its item as a tag for onClick; a null item leaves the slot visible but
		// empty, with a null tag.
		item.setTag(data);
		item.setOnClickListener(this);

		if (data == null) {
			if (imageItem != null) imageItem.setVisibility(View.GONE);
			if (imageHave != null) imageHave.setVisibility(View.GONE);
			if (textHave != null) textHave.setVisibility(View.GONE);
			if (imageUseCheck != null) imageUseCheck.setVisibility(View.GONE);
			if (imageGrayout != null) imageGrayout.setVisibility(View.GONE);
		}
		else {

			if (imageItem != null) {
				imageItem.setVisibility(View.VISIBLE);
				imageItem.setImageResource(data.getImageResId());
			}
			
			// The count icon and label follow isHaveVisible, and the check mark's selected state
			// follows isUseChecked.
			if (imageHave != null) imageHave.setVisibility(data.isHaveVisible() ? View.VISIBLE : View.GONE);
			if (textHave != null) {
				textHave.setVisibility(data.isHaveVisible() ? View.VISIBLE : View.GONE);
				textHave.setOutlineTextAlign(2);
				textHave.setText(data.getHaveText());
			}
			if (imageUseCheck != null) {
				imageUseCheck.setVisibility(data.isUseCheckVisible() ? View.VISIBLE : View.GONE);
				imageUseCheck.setSelected(data.isUseChecked());
			}

			// Gray-out is evaluated only when the layout has an overlay view; a grayed item has
			// its count hidden even when isHaveVisible is true.
			if (imageGrayout != null) {
				
				boolean grayout = isUseDisabled(data);

				// Only the overlay view is disabled, not the slot, which is why onClick checks
				// isUseDisabled itself.
				imageGrayout.setEnabled(!grayout);
				imageGrayout.setVisibility(grayout ? View.VISIBLE : View.GONE);

				if (imageHave != null && grayout) imageHave.setVisibility(View.GONE);
				if (textHave != null && grayout) textHave.setVisibility(View.GONE);
				
			}
		}
	}

	/**
	 * Needs a non-null item, since it reads itemId directly; both callers pass only non-null
	 * items.
	 */
	private boolean isUseDisabled(ListItemData data) {
		// Z_DRINK and DROP are both unusable during bonus time, or once either of them has been
		// used, even when owned.
		if (data.itemId.equals(ItemId.Z_DRINK) &&
		    (JniBridge.nativeIsBonusTime() || JniBridge.nativeIsUsedZDrink() || JniBridge.nativeIsUsedDrop())) {
		      return true;
		}

		if (data.itemId.equals(ItemId.DROP) &&
		    (JniBridge.nativeIsBonusTime() || JniBridge.nativeIsUsedZDrink() || JniBridge.nativeIsUsedDrop())) {
		      return true;
		}

		// Any other item, and a boost that passes the checks above, is usable only while owned.
		return !data.isOwned();
	}

	@Override
	public Object instantiatePage(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(this.context);

		View view = inflater.inflate(R.layout.view_item_use_pager, container, false);
		view.setTag(position);

		View group1 = view.findViewById(R.id.layoutItem1);
		if (group1 != null) {
			// Example: page 1 binds indexes 3, 4 and 5; any index past the end of the list gives a
			// null item.
			int index = position * 3;
			ListItemData item = null;
			if (items.size() > index && index >= 0) {
				item = items.get(index);
			}

			ImageView image = (ImageView)group1.findViewById(R.id.imageViewItem1);
			ImageView imageHave = (ImageView)group1.findViewById(R.id.imageViewItemHave1);
			OutlineTextView text = (OutlineTextView)group1.findViewById(R.id.outlineTextViewHave1);
			ImageView imageUseCheck = (ImageView)group1.findViewById(R.id.imageViewItemUseCheck1);
			ImageView imageGrayout = (ImageView)group1.findViewById(R.id.imageViewGrayout1);

			bindUseItem(item, group1, image, imageHave, text, imageUseCheck, imageGrayout);
		}

		View group2 = view.findViewById(R.id.layoutItem2);
		if (group2 != null) {
			int index = position * 3 + 1;
			ListItemData item = null;
			if (items.size() > index && index >= 0) {
				item = items.get(index);
			}

			ImageView image = (ImageView)group2.findViewById(R.id.imageViewItem2);
			ImageView imageHave = (ImageView)group2.findViewById(R.id.imageViewItemHave2);
			OutlineTextView text = (OutlineTextView)group2.findViewById(R.id.outlineTextViewHave2);
			ImageView imageUseCheck = (ImageView)group2.findViewById(R.id.imageViewItemUseCheck2);
			ImageView imageGrayout = (ImageView)group2.findViewById(R.id.imageViewGrayout2);

			bindUseItem(item, group2, image, imageHave, text, imageUseCheck, imageGrayout);
		}

		View group3 = view.findViewById(R.id.layoutItem3);
		if (group3 != null) {
			int index = position * 3 + 2;
			ListItemData item = null;
			if (items.size() > index && index >= 0) {
				item = items.get(index);
			}

			ImageView image = (ImageView)group3.findViewById(R.id.imageViewItem3);
			ImageView imageHave = (ImageView)group3.findViewById(R.id.imageViewItemHave3);
			OutlineTextView text = (OutlineTextView)group3.findViewById(R.id.outlineTextViewHave3);
			ImageView imageUseCheck = (ImageView)group3.findViewById(R.id.imageViewItemUseCheck3);
			ImageView imageGrayout = (ImageView)group3.findViewById(R.id.imageViewGrayout3);

			bindUseItem(item, group3, image, imageHave, text, imageUseCheck, imageGrayout);
		}

		((GBApplication)context).getScreenLayoutHelper().scaleView(view);

		container.addView(view);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layoutItem1:
			case R.id.layoutItem2:
			case R.id.layoutItem3:
				if ((view.getTag() == null) || !(view.getTag() instanceof ListItemData)) return;
				ListItemData item = (ListItemData)view.getTag();

				// Checked again here so a page built earlier cannot use an item whose state has
				// changed since.
				if (isUseDisabled(item)) return;
				
				if (listener != null) {
					 listener.onItemUse((ListItemData)view.getTag());
				}
			break;
			default:
		}
	}

}
