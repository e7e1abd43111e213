/*
 * Generic ListView adapter that answers count and item lookups from the List it was given. getView
 * is left to subclasses, which use getInflater and the shared listener. setItems swaps the list
 * and triggers a redraw.
 */
package lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List of items. Row actions go to the listener, which may be null.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The list is kept as given, so a caller's later changes show only after notifyDataSetChanged.
     * A null list makes getCount throw.
     */
    private List<T> items;

    protected ItemActionListener listener;

    public BaseListAdapter(Context context, List<T> items, ItemActionListener listener) {
        this.context = context;
        // Built once from the given context, so rows are inflated with that context's theme.
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    protected Context getContext() {
        return context;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Replaces the items and redraws the list.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift when items are inserted or removed and are
        // not stable across setItems.
        return position;
    }
}
