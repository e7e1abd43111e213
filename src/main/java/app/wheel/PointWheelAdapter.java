/*
 * Shows a number wheel whose rows are images rather than text, with items taken from
 * NumberWheelAdapter built with bounds 0 and 9. getView inflates a row layout only when no
 * recycled view is given, keeps the ImageView in a tagged ViewHolder, and sets the image level
 * from the item's text.
 */
package app.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.application.GBApplication;
import app.wheel.lib.NumberWheelAdapter;

import com.jalmetor.gomipoi.R;

public class PointWheelAdapter extends NumberWheelAdapter {

    private final Context context;
    private int value;

    public PointWheelAdapter(Context context, int value) {
        super(context, 0, 9);
        this.context = context;
        this.value = value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        View layout = convertView;
        ViewHolder holder;

        if (layout == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            layout = inflater.inflate(R.layout.adapter_point_wheel, null);
            holder = new ViewHolder();
            holder.numberImage = (ImageView) layout.findViewById(R.id.imageViewNumber);
            // Tagging and scaling happen only for a freshly inflated row, so a recycled row is
            // never scaled twice; the cast below requires the supplied context to be the
            // GBApplication instance.
            layout.setTag(holder);
            ((GBApplication) this.context).getScreenLayoutHelper().scaleView(layout);
        } else {
            holder = (ViewHolder) layout.getTag();
        }

        // A recycled view that carries no tag yields a null holder and is returned as is.
        if (holder == null) {
            return layout;
        }

        if (holder.numberImage != null) {
            // The item text is parsed as an int and used as the drawable level, e.g. text "7"
            // selects level 7; text that is not an integer throws NumberFormatException.
            holder.numberImage.setImageLevel(Integer.parseInt(getItemText(position).toString()));
        }

        return layout;
    }

    @Override
    public CharSequence getItemText(int index) {
        return super.getItemText(index);
    }

    private static class ViewHolder {
        public ImageView numberImage;
    }
}
