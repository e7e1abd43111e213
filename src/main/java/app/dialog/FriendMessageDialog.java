/*
 * Shows friend messages in a list, with a back button and per-message actions whose outcome goes
 * to the caller through notifyResult. The message list is a static field shared by every instance.
 * showMessages sorts it in place, oldest first, using this dialog as the Comparator, then either
 * creates the list adapter or refreshes it. showMessages only works after onCreateView has found
 * the ListView. The base class touch lock makes the back button and item taps ignore input while
 * one action is still running.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.data.friend.FriendMessageDialogResponse;
import app.define.DialogCode;
import app.define.FriendActionCode;
import app.http.rxandroid.FriendMessage;
import app.http.rxandroid.FriendMessageAdapter;
import app.ui.button.ButtonClickBinder;

import com.jalmetor.gomipoi.R;

import common.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import lib.adapter.ItemActionListener;
import lib.log.Logger;

/**
 * フレンドメッセージダイアログ
 */
public class FriendMessageDialog
        extends BaseDialogFragment implements Comparator
{
    /**
     * メッセージリスト
     */
    public static List<FriendMessage> messages = new ArrayList<>();

    /**
     * 引数のキー
     */
    private static final String ARGUMENT_KEY = "#1#";

    /**
     * リスト
     */
    private ListView listView;

    /**
     * 戻るボタン
     */
    private Button leftButton;

    private int pendingIndex = 0;

    /**
     * フレンドメッセージ
     *
     * @param name ダイアログ名
     * @return ダイアログ
     */
    public static FriendMessageDialog newInstance(String name)
    {
        // The name goes into the arguments bundle so that getName can read it back later,
        // including after the fragment is recreated.
        final FriendMessageDialog fragment = new FriendMessageDialog();
        final Bundle args = new Bundle();
        args.putString(ARGUMENT_KEY, name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Orders messages by ascending date, so an earlier lhs gives a negative result and is placed
     * first. If either date is null, the pair counts as equal and keeps its relative order,
     * because Collections.sort is stable.
     */
    public int compareMessages(FriendMessage lhs, FriendMessage rhs)
    {
        final Date lhsDate = lhs.getDate();
        final Date rhsDate = rhs.getDate();
        if (lhsDate != null && rhsDate != null)
        {
            return lhsDate.compareTo(rhsDate);
        }
        return 0;
    }

    // ----------------------------------------------------------------------------------------
    // Override : Base

    @Override
    protected View onCreateView(Dialog dialog)
    {
        // Inflated with no parent; the base class receives the returned view.
        final View view = getInflater().inflate(R.layout.dialog_friend_message, null);

        this.listView = (ListView) view.findViewById(R.id.listView);
        // Each view lookup is null-checked, so a layout without the list or the button still
        // builds.
        if (this.listView != null)
        {
            final View emptyView = view.findViewById(R.id.textViewEmpty);
            // The ListView shows this text view whenever its adapter is missing or has no rows.
            this.listView.setEmptyView(emptyView);
        }

        this.leftButton = (Button) view.findViewById(R.id.buttonLeft);
        if (this.leftButton != null)
        {
            // The back-button listener is handed to ButtonClickBinder together with the button.
            new ButtonClickBinder(this.leftButton, new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The lock is not released after the back result is sent, so later taps are
                    // ignored until the base class unlocks.
                    if (isTouchLocked())
                    {
                        // イベント実行中の場合は処理しない
                        return;
                    }
                    lockTouch();

                    // 戻るボタン
                    notifyResult(2, null);
                }
            });
        }

        return view;
    }

    @Override
    public int getCode()
    {
        // Identifies this dialog to the result handler through the shared DialogCode values.
        return DialogCode.FriendMessage.getValue();
    }

    @Override
    public String getName()
    {
        // Requires the fragment to come from newInstance; otherwise getArguments is null and this
        // throws.
        return this.getArguments().getString(ARGUMENT_KEY);
    }

    @Override
    protected boolean isFullScreen()
    {
        return false;
    }

    @Override
    protected boolean isDismissible()
    {
        return true;
    }

    @Override
    public void onDestroyView()
    {
        // Detaches the adapter and the click listener so the destroyed view no longer references
        // them.
        if (this.listView != null)
        {
            this.listView.setAdapter(null);
        }
        if (this.leftButton != null)
        {
            this.leftButton.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    // ----------------------------------------------------------------------------------------
    // Override : Comparator

    @Override
    public int compare(Object lhs, Object rhs)
    {
        // Raw Comparator bridge. Every element must be a FriendMessage, which the typed messages
        // list guarantees.
        return this.compareMessages((FriendMessage) lhs, (FriendMessage) rhs);
    }

    /**
     * Does nothing, apart from logging, until onCreateView has assigned listView. Sorting rewrites
     * the shared static list that every instance reads.
     */
    public void showMessages(String friendId)
    {
        if (listView == null)
        {
            Logger.log("NullPo");
            return;
        }

        //messagesリストを日付順にソートします
        Collections.sort(messages, this);
        // The first call builds the adapter over the shared list. Later calls reuse it, passing
        // the new friend id and the list, then redraw.
        if (listView.getAdapter() == null)
        {
            // The adapter receives this dialog both as its item listener and as its final
            // argument.
            listView.setAdapter(new FriendMessageAdapter(getAppContext(), friendId, messages, new ItemActionListener()
            {
                @Override
                public void onItemAction(int code, Object data)
                {
                    // Item taps share the dialog's touch lock with the back button, so only one
                    // action can be in progress.
                    if (isTouchLocked())
                    {
                        // イベント実行中の場合は処理しない
                        return;
                    }
                    lockTouch();

                    // RECEIVE, INVITE and DELETE send result 1 with the tapped message and keep
                    // the touch lock. Any other code releases the lock so taps keep working.
                    final FriendActionCode actionCode = FriendActionCode.fromValue(code);
                    switch (actionCode)
                    {
                        case RECEIVE:
                            notifyResult(1, new FriendMessageDialogResponse(FriendActionCode.RECEIVE, (FriendMessage) data));
                            break;

                        case INVITE:
                            notifyResult(1, new FriendMessageDialogResponse(FriendActionCode.INVITE, (FriendMessage) data));
                            break;

                        case DELETE:
                            notifyResult(1, new FriendMessageDialogResponse(FriendActionCode.DELETE, (FriendMessage) data));
                            break;

                        default:
                            unlockTouch();
                            break;
                    }
                }
            }, this));
        }
        else
        {
            // The cast holds because the only adapter this dialog ever sets is the
            // FriendMessageAdapter created above.
            final FriendMessageAdapter adapter = (FriendMessageAdapter) listView.getAdapter();
            adapter.updateMessages(friendId, messages);
            adapter.notifyDataSetChanged();
        }
    }
}
