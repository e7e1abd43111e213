/*
 * Callback for an action on one list or page item, carrying a caller-defined code and the item as
 * data.
 */
package lib.adapter;

/**
 * Receives an action on an item of a list or page. The code tells the caller's kind of action,
 * and data is the item.
 */
public interface ItemActionListener {
    void onItemAction(int code, Object data);
}
