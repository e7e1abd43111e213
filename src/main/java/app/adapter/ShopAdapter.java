/*
 * Fills shop rows, each an image and an outlined price label. A row is inflated and scaled once,
 * and its views are cached in a ShopViewHolder stored as the row's tag. Each bind then sets the
 * image level from the row position and the price text from the ShopItem at that position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.application.GBApplication;
import app.data.ShopItem;
import app.util.GemFormatter;
import app.view.OutlineTextView;

import com.jalmetor.gomipoi.R;

import java.util.List;

import lib.adapter.BaseListAdapter;
import lib.adapter.ItemActionListener;

public class ShopAdapter extends BaseListAdapter<ShopItem> {

    public ShopAdapter(Context context, List<ShopItem> shopItems, ItemActionListener actionListener) {
        super(context, shopItems, actionListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShopViewHolder viewHolder = null;
        View rowView = convertView;

        if (rowView == null) {
            rowView = getInflater().inflate(R.layout.adapter_shop, parent, false);
            viewHolder = new ShopViewHolder();

            viewHolder.imageView = (ImageView)rowView.findViewById(R.id.imageViewCell);
            viewHolder.priceView = (OutlineTextView)rowView.findViewById(R.id.outlineTextViewPrice);
            if (viewHolder.priceView != null) {
                viewHolder.priceView.setOutlineTextAlign(1);
            }

            ((GBApplication) getContext())
                    .getScreenLayoutHelper()
                    .scaleView(rowView);

            // Scaling above runs only for new rows; recycled rows keep it, and their holder comes
            // back from this tag.
            rowView.setTag(viewHolder);
        }
        else {
            viewHolder = (ShopViewHolder) rowView.getTag();
        }


        ShopItem shopItem = getItem(position);

        if (viewHolder.imageView != null) {
            // The level is the row index, not a field of the item, so the picture depends only on
            // where the item sits in the list.
            viewHolder.imageView.setImageLevel(position);
        }

        if (viewHolder.priceView != null) {
            viewHolder.priceView.setText(GemFormatter.format(shopItem.price));
        }


        return rowView;


    }

    private static class ShopViewHolder
    {
        public ImageView imageView;
        public OutlineTextView priceView;
    }

}
