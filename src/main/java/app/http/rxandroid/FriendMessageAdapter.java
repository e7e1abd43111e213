/*
 * Binds friend messages to list rows and turns taps on a row's button into item actions for the
 * listener given at construction. getView inflates a row once, keeps its views in a ViewHolder
 * stored as the row's tag, and fills name, date and button from the message at that position on
 * every call. The button carries its message as a tag, so onClick can read back which message was
 * tapped. It reports that message as an invite or a receive action, depending on whether the
 * message was sent or received.
 */
package app.http.rxandroid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.application.GBApplication;
import app.define.FriendActionCode;
import app.dialog.FriendMessageDialog;
import app.ui.button.ButtonClickBinder;

import com.jalmetor.gomipoi.R;

import java.util.List;

import lib.adapter.BaseListAdapter;
import lib.adapter.ItemActionListener;

public class FriendMessageAdapter extends BaseListAdapter<FriendMessage> implements View.OnClickListener {

	private FriendMessageDialog dialog = null;
	private String title = "";

	public FriendMessageAdapter(Context context, String title, List<FriendMessage> messages, ItemActionListener actionListener, FriendMessageDialog dialog) {
		super(context, messages, actionListener);
		this.title = title;
		this.dialog = dialog;
	}

	/**
	 * Replaces the title together with the items, so callers use this rather than setItems, which
	 * changes only the list.
	 */
	public void updateMessages(String title, List<FriendMessage> messages) {
		this.title = title;
		super.setItems(messages);
	}

	@Override
	@Deprecated
	public void setItems(List<FriendMessage> items) {
		super.setItems(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = getInflater().inflate(R.layout.adapter_friend_message, parent, false);

			ViewHolder holder = new ViewHolder();

			// The adapter is passed along with the row's button as its click handler; onClick
			// later reads the message back from the button's tag.
			holder.inviteButton = (Button)view.findViewById(R.id.imageViewInvite);
			if (holder.inviteButton != null) {
				new ButtonClickBinder(holder.inviteButton, this);
			}
			holder.nameView = (TextView)view.findViewById(R.id.textViewName);

			if (holder.nameView != null) {
				// The minimum height is 23 * 4 = 92 layout units, converted to pixels by the
				// screen layout helper.
				float minHeight = ((GBApplication)getContext()).getScreenLayoutHelper().toPixel(23 * 4);
				holder.nameView.setMinimumHeight((int)minHeight);
			}

			holder.dateView = (TextView)view.findViewById(R.id.textViewDate);

			((GBApplication)getContext()).getScreenLayoutHelper().scaleView(view);

			view.setTag(holder);
		}

		FriendMessage message = getItem(position);
		// A missing item leaves the row as it was inflated or last bound.
		if (message == null) return view;

		ViewHolder viewHolder = (ViewHolder)view.getTag();
		// Sent messages get an install button that is visible only when canInvite holds; received
		// ones get an accept button that is visible only when canAccept holds.
		if (!message.isReceived()) {

			if (viewHolder.nameView != null) {
				viewHolder.nameView.setText(message.buildMessage(getContext().getResources()));
			}

			if (viewHolder.dateView != null) {
				viewHolder.dateView.setText(message.getDateText());
			}

			if (viewHolder.inviteButton == null) return view;

			viewHolder.inviteButton.setVisibility(!message.canInvite() ? View.INVISIBLE : View.VISIBLE);
			// Re-tagging on every bind matters because rows are recycled; an old tag would make
			// onClick act on another message.
			viewHolder.inviteButton.setTag(message);
			viewHolder.inviteButton.setText(R.string.friend_message_install);
		} else {

			if (viewHolder.nameView != null) {
				viewHolder.nameView.setText(message.buildMessage(getContext().getResources()));
			}

			if (viewHolder.dateView != null) {
				viewHolder.dateView.setVisibility(View.VISIBLE);
				viewHolder.dateView.setText(message.getDateText());
			}

			if (viewHolder.inviteButton == null) return view;

			viewHolder.inviteButton.setVisibility(!message.canAccept() ? View.INVISIBLE : View.VISIBLE);
			viewHolder.inviteButton.setTag(message);
			viewHolder.inviteButton.setText(R.string.friend_message_accept);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		FriendMessage message = (FriendMessage)v.getTag();

		// Sent messages report INVITE only while canInvite holds; received messages report RECEIVE
		// whenever a listener is set.
		if (!message.isReceived()) {
			if (listener == null) {
				return;
			}

			if (!message.canInvite()) {
				return;
			}

			listener.onItemAction(FriendActionCode.INVITE.getValue(), v.getTag());

		} else {
			if (listener == null) {
				return;
			}

			listener.onItemAction(FriendActionCode.RECEIVE.getValue(), v.getTag());
		}
	}

	private static class ViewHolder {
		public Button inviteButton;
		public TextView nameView;
		public TextView dateView;
	}
}
