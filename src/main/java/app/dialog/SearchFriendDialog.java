/*
 * Shows a form for finding a friend by a typed code, with a search button, an add button and a
 * result area. The code field can be prefilled from the "code" argument, which newWithCode sets
 * and newEmpty leaves out. Each button takes the touch lock and then sends a SearchResponse
 * through notifyResult. showResult later stores the result and switches which result views are
 * visible. onDestroyView clears all three click listeners.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.button.ButtonClickBinder;
import app.data.friend.SearchResponse;
import app.data.http.FriendsSearchByCodeResponse;
import app.define.DialogCode;
import app.define.FriendActionCode;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;
import lib.text.TextFieldHelper;

/**
 * Dialog for finding a friend by code. It never searches itself: both the search and the add
 * request go to the host through notifyResult, and the host reports back through showResult.
 */
public class SearchFriendDialog extends BaseDialogFragment {

    private EditText    editCode;
    private Button      searchButton;
    private Button      addButton;
    private TextView    nameView;
    private View        backButton;
    private View        noNameView;
    /**
     * Holds the last value given to showResult and is null until then. The add button sends it as
     * it is, so it can also be null there.
     */
    private FriendsSearchByCodeResponse searchResult;

    public SearchFriendDialog() {
        super();
    }

    /**
     * The code is stored under the "code" key, which onCreateView reads. A null or empty code
     * leaves the field blank.
     */
    public static SearchFriendDialog newWithCode(String code) {
        SearchFriendDialog dialog = new SearchFriendDialog();

        Bundle args = new Bundle();
        args.putString("code", code);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * An empty bundle is still set because onCreateView reads getArguments() without a null check.
     */
    public static SearchFriendDialog newEmpty() {
        SearchFriendDialog dialog = new SearchFriendDialog();

        Bundle args = new Bundle();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected View onCreateView(Dialog dialog) {
        View view = this.getInflater().inflate(R.layout.dialog_search_friend, null);

        this.backButton = view.findViewById(R.id.back_button);
        if (this.backButton != null) {
            new ButtonClickBinder(this.backButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchFriendDialog.this.getDialog().cancel();
                }
            });
        }

        this.noNameView = view.findViewById(R.id.textViewNoName);
        // Hidden at start and shown by showResult only when it gets a null result. This view is
        // used without a null check, unlike the other views.
        this.noNameView.setVisibility(View.GONE);

        this.editCode = (EditText) view.findViewById(R.id.editTextCode);
        if (this.editCode != null) {
            TextFieldHelper.configure(this.editCode, new int[] {TextFieldHelper.FLAG_CODE});

            // getArguments() is expected to be non-null here, because both factory methods set a
            // bundle.
            String code = this.getArguments().getString("code");
            if (!TextUtils.isEmpty(code))
                this.editCode.setText(code);
        }

        this.searchButton = (Button) view.findViewById(R.id.buttonSearch);
        if (this.searchButton != null) {
            new ButtonClickBinder(this.searchButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field is rejected before the touch-lock check, so tapping with no code
                    // does not lock the dialog.
                    if (TextFieldHelper.isEmpty(SearchFriendDialog.this.editCode))
                        return;
                    // The touch lock lets only the first tap through until the dialog is freed
                    // again.
                    if (SearchFriendDialog.this.isTouchLocked())
                        return;
                    SearchFriendDialog.this.lockTouch();

                    // The text is read again at tap time, so an edited prefill is what gets
                    // searched.
                    SearchFriendDialog.this.searchByCode(SearchFriendDialog.this.editCode.getText().toString());
                }
            });
        }

        this.nameView = (TextView) view.findViewById(R.id.textViewName);
        if (this.nameView != null) {
            // The name and add button stay hidden until showResult gets a non-null result, so the
            // add button cannot be seen before a search result arrives.
            this.nameView.setVisibility(View.GONE);
        }

        this.addButton = (Button) view.findViewById(R.id.buttonAdd);
        if (this.addButton != null) {
            new ButtonClickBinder(this.addButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SearchFriendDialog.this.isTouchLocked())
                        return;
                    SearchFriendDialog.this.lockTouch();

                    // The code is read again from the field, so if the user edited it after
                    // searching, it can differ from the code that produced searchResult.
                    SearchFriendDialog.this.notifyResult(1, new SearchResponse(FriendActionCode.APPLY, SearchFriendDialog.this.editCode.getText().toString(), SearchFriendDialog.this.searchResult));
                }
            });

            this.addButton.setVisibility(View.GONE);
        }

        return view;
    }

    private void searchByCode(String code) {
        // The search and add actions both use request code 1 and differ only in the SearchResponse
        // they carry. Here it holds just the code.
        this.notifyResult(1, new SearchResponse(code));
    }

    /**
     * Example: a result with name "Ann" shows "Ann" and the add button and hides noNameView. Null
     * clears the name, hides both and shows noNameView. Views that are absent from the layout are
     * skipped.
     */
    public final void showResult(FriendsSearchByCodeResponse result) {
        this.searchResult = result;

        if (this.nameView != null) {
            this.nameView.setVisibility(result != null ? View.VISIBLE : View.GONE);
            this.nameView.setText(result != null ? result.name : "");
        }

        if (this.addButton != null) {
            this.addButton.setVisibility(result != null ? View.VISIBLE : View.GONE);
        }

        if (this.noNameView != null)
            this.noNameView.setVisibility(result != null ? View.GONE :View.VISIBLE);
    }

    @Override
    public int getCode() {
        return DialogCode.SearchFriend.getValue();
    }

    @Override
    public String getName() {
        // A fixed name, unlike SynthesisSuccessDialog, which returns a tag from its arguments.
        return "SearchFriendDialog";
    }

    @Override
    protected boolean isDismissible() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // The listeners are anonymous inner classes that keep a reference to this fragment.
        // Clearing them stops the views from reaching it after they are destroyed.
        if (this.searchButton != null) {
            this.searchButton.setOnClickListener(null);
        }

        if (this.addButton != null) {
            this.addButton.setOnClickListener(null);
        }

        if (this.backButton != null) {
            this.backButton.setOnClickListener(null);
        }

        super.onDestroyView();
    }
}
