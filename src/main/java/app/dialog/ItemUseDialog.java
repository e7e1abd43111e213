/*
 * Shows a confirmation popup for one ListItemData taken from the arguments bundle. onCreateView
 * fills the parts image, name image and retain-count text from it, and onClick turns the two
 * button taps into result codes through notifyResult. The item is read back from the arguments
 * each time it is needed and is not cached in a field, so one bundle entry drives both layout and
 * result. When the argument holds no item, no view is filled and neither button gets a click
 * binder.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.button.ButtonClickBinder;
import app.data.ListItemData;
import app.define.DialogCode;
import app.define.ItemCode;
import app.view.OutlineTextView;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

/**
 * Confirmation dialog for using one item. The left button reports result 1 with the item, and the
 * right button reports result 2. The touch lock is never released after either button reports.
 */
public class ItemUseDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The key is fixed, so it also matches bundles restored in a new process.
     */
    private static final String ITEM_ARG_KEY = "#1#";
    private Button leftButton;
    private Button rightButton;

    /**
     * Stores the item in a fresh arguments bundle, so it must be Serializable. A null item is
     * stored as it is, which later leaves every view unfilled and both buttons unbound.
     */
    public static ItemUseDialog newInstance(ListItemData item) {
        ItemUseDialog dialog = new ItemUseDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ITEM_ARG_KEY, item);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Returns true only when itemCode equals POIKO, OTON or KOTATSU, and a missing item counts as
     * not special. onCreateView uses this to hide the retain count for those three codes.
     */
    private boolean isSpecialItem() {
        ListItemData item = (ListItemData) getArguments().getSerializable(ITEM_ARG_KEY);
        if (item == null) {
            return false;
        }
        return (
                item.itemCode.equals(ItemCode.POIKO) ||
                        item.itemCode.equals(ItemCode.OTON) ||
                        item.itemCode.equals(ItemCode.KOTATSU)
        );
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isDismissible() {
        return true;
    }

    @Override
    protected View onCreateView(Dialog dialog) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        View _view = getInflater().inflate(R.layout.dialog_use_item, null);
        if (_view == null) {
            return super.onCreateView(dialog);
        }

        ListItemData item = (ListItemData) getArguments().getSerializable(ITEM_ARG_KEY);

        ImageView imageViewParts = (ImageView) _view.findViewById(R.id.imageViewParts);
        if (imageViewParts != null && item != null) {
            imageViewParts.setImageResource(item.getPartsImageResId());
        }

        ImageView imageViewName = (ImageView) _view.findViewById(R.id.imageViewName);
        if (imageViewName != null && item != null) {
            imageViewName.setImageResource(item.getNameImageResId());
        }

        ImageView imageViewTextRetainCount = (ImageView) _view.findViewById(R.id.imageViewTextRetainCount);
        // Both retain-count views use the same test. For POIKO, OTON or KOTATSU the label image
        // and the count text are both GONE, and for any other code both are VISIBLE.
        if (imageViewTextRetainCount != null && item != null) {
            imageViewTextRetainCount.setVisibility(isSpecialItem() ? View.GONE : View.VISIBLE);
        }

        OutlineTextView outlineTextViewRetainCount = (OutlineTextView) _view.findViewById(R.id.outlineTextViewRetainCount);
        if (outlineTextViewRetainCount != null && item != null) {
            outlineTextViewRetainCount.setVisibility(isSpecialItem() ? View.GONE : View.VISIBLE);
            outlineTextViewRetainCount.setOutlineTextAlign(1);
            outlineTextViewRetainCount.setText(item.getRetainCountText());
        }

        TextView textViewMessage = (TextView) _view.findViewById(R.id.textViewMessage);
        if (textViewMessage != null && item != null) {
            textViewMessage.setVisibility(View.VISIBLE);
        }


        // Buttons are bound only when an item exists, so with no item their taps never reach
        // onClick.
        leftButton = (Button) _view.findViewById(R.id.buttonLeft);
        if (leftButton != null && item != null) {
            leftButton.setBackgroundResource(R.drawable.button_yes);
            new ButtonClickBinder(leftButton, this);
        }

        rightButton = (Button) _view.findViewById(R.id.buttonRight);
        if (rightButton != null && item != null) {
            rightButton.setVisibility(View.VISIBLE);
            new ButtonClickBinder(rightButton, this);
        }

        return _view;
    }

    @Override
    public void onClick(View v) {
        // Taps while locked are ignored, which drops extra taps after the first one reports.
        if (isTouchLocked()) {
            return;
        }

        lockTouch();
        switch (v.getId()) {
            // If the argument has lost its item, the left button falls back to code 2. The second
            // getSerializable then also yields null, so the listener gets 2 with no data instead
            // of 1.
            case R.id.buttonLeft: {
                ListItemData data = (ListItemData) getArguments().getSerializable(ITEM_ARG_KEY);
                if (data == null) {
                    notifyResult(2, getArguments().getSerializable(ITEM_ARG_KEY));
                } else {
                    notifyResult(1, data);
                }
                break;
            }
            // Code 2 carries whatever the argument holds, normally the same item the left button
            // sends.
            case R.id.buttonRight:
                notifyResult(2, getArguments().getSerializable(ITEM_ARG_KEY));
                break;
            // Any other view releases the lock at once, so later taps still work.
            default:
                unlockTouch();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if (rightButton != null) {
            rightButton.setOnClickListener(null);
        }
        if (leftButton != null) {
            leftButton.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public int getCode() {
        return DialogCode.ItemUse.getValue();
    }

    @Override
    public String getName() {
        return "ItemUseDialog";
    }
}
