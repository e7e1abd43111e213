/*
 * Adds a check mark and click handling to cells built by the superclass com.a.a.h. Selection is
 * decided by a SelectionListener. getView takes the superclass's cell, marks its check view
 * selected when the listener says so, and tags it with the row's value so onClick can read that
 * value back. Clicks are dropped while blocked, either through blockClicks or while one click is
 * being handled.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.application.GBApplication;

import com.a.a.e;
import com.jalmetor.gomipoi.R;

import java.util.List;

public class PictureAdapter extends com.a.a.h implements View.OnClickListener {

    public interface SelectionListener {

        boolean isSelected(e pictureInfo);

        void onItemClick(e info);

    }

    private boolean clicksBlocked;
    private SelectionListener listener;

    public PictureAdapter(Context context, List<e> pictures, com.a.a.b itemListener) {

        // Passes one eighth of the screen's pixel width and height; the SelectionListener is not
        // part of this call and is set separately.
        super(context, R.layout.cell_picture_poi, R.id.imageViewThumbnail, 0, context.getResources().getDisplayMetrics().widthPixels / 8,
                context.getResources().getDisplayMetrics().heightPixels / 8, pictures, itemListener);

    }

    public void refresh(){
        notifyDataSetChanged();
    }


    public void setSelectionListener(SelectionListener listener) {

        this.listener = listener;

    }

    public final void blockClicks() {

        clicksBlocked = true;

    }

    public final void unblockClicks() {

        clicksBlocked = false;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Tested before the super call, because that call may supply a view when convertView is
        // null.
        boolean isNewView = convertView == null;
        View baseRowView = super.getView(position , convertView, parent);

        if (baseRowView == null) {
            return null;
        }

        e pictureInfo = a(position);

        ImageView checkView = (ImageView) baseRowView.findViewById(R.id.imageViewCheck);
        if (checkView != null) {
            checkView.setSelected(listener != null && listener.isSelected(pictureInfo));
            checkView.setTag(pictureInfo);
        }

        // Only newly created cells get the click listener and the layout scaling; recycled cells
        // keep what they got when they were created.
        if (isNewView) {
            baseRowView.setOnClickListener(this);
            ((GBApplication) this.getContext())
                    .getScreenLayoutHelper()
                    .scaleView(baseRowView);

        }

        return baseRowView;

    }

    @Override
    public void onClick(View view) {

        if (clicksBlocked) {
            return;
        }

        // Set while handling, so a click that arrives from inside onItemClick or the refresh is
        // dropped.
        clicksBlocked = true;

        ImageView imageViewCheck = (ImageView) view.findViewById(R.id.imageViewCheck);
        if (imageViewCheck != null) {

            e pictureInfo = (e) imageViewCheck.getTag();

            if (listener != null) {
                listener.onItemClick(pictureInfo);
            }

            notifyDataSetChanged();
        }

        clicksBlocked = false;

    }

}
