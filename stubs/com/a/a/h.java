// Stand-in for a picture-grid library's adapter (obfuscated name com.a.a.h): grid cells from a layout, each showing its picture's thumbnail.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * A tap on a cell tells the selection listener, unless a subclass sets its own click listener on
 * the cell. Thumbnails are decoded on the calling thread, no smaller than the thumbnail size.
 */
public class h extends BaseAdapter {

    private final Context context;
    private final int layoutResId;
    private final int imageViewId;
    private final int emptyImageResId;
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    private final List<e> pictures;
    private final b listener;

    /**
     * emptyImageResId is shown for a picture that cannot be decoded (0: nothing).
     */
    public h(Context context, int layoutResId, int imageViewId, int emptyImageResId, int thumbnailWidth, int thumbnailHeight,
             List<e> pictures, b listener) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.imageViewId = imageViewId;
        this.emptyImageResId = emptyImageResId;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.pictures = pictures;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public e a(int position) {
        return pictures.get(position);
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return a(position);
    }

    @Override
    public long getItemId(int position) {
        return a(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.a((e) v.getTag());
                    }
                }
            });
        }
        e picture = a(position);
        view.setTag(picture);

        ImageView thumbnail = (ImageView) view.findViewById(imageViewId);
        if (thumbnail != null) {
            Bitmap bitmap = decodeThumbnail(picture.getPath());
            if (bitmap != null) {
                thumbnail.setImageBitmap(bitmap);
            } else {
                thumbnail.setImageResource(emptyImageResId);
            }
        }
        return view;
    }

    private Bitmap decodeThumbnail(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= Math.max(thumbnailWidth, 1)
                && options.outHeight / (options.inSampleSize * 2) >= Math.max(thumbnailHeight, 1)) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
