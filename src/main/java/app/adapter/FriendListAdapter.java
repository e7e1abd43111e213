/*
 * Lists friends followed by invite targets and inserts one section row before the first invite
 * target. Every count, view type and item lookup rescans the list for that first invite target, so
 * list positions after the section are one more than data indexes. getView builds either the
 * section layout or a friend row whose invite and delete buttons report the tagged friend to the
 * ItemActionListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.application.GBApplication;
import app.data.http.GomipoiFriendsResponse;
import app.define.FriendActionCode;
import app.ui.button.ButtonClickBinder;

import com.jalmetor.gomipoi.R;

import java.util.List;

import lib.adapter.BaseListAdapter;
import lib.adapter.ItemActionListener;

public class FriendListAdapter extends BaseListAdapter {

	//	フレンドと招待対象の間にセクション行を1行挟んで表示する

	private List<GomipoiFriendsResponse> friends = null;

	public FriendListAdapter(Context context, List items, ItemActionListener listener) {

		super(context, items, listener);

		friends = items;
	}

	//	指定ポジションに表示するフレンドデータを取得
	public GomipoiFriendsResponse getFriendForPosition(int position) {

		//	セクション行より後ろのポジションは
		//	セクション行の分だけデータの位置とずれるので補正する

		int sectionPosition = -1;		//	セクション行の位置(無い場合は-1)
		int actualPosition = position;	//	補正後のデータの位置

		for(int i = 0; i < friends.size(); i++) {

			//	招待対象の先頭を見つけたらpositionを代入してループ終了
			if(friends.get(i).isInviteTarget()) {
				sectionPosition = i;
				break;
			}
		}

		//	セクション行以降のポジションは1つ前のデータを参照する
		if(sectionPosition != -1 && position >= sectionPosition) {


			actualPosition = (position - 1);
		}

		// getItem routes here too, so adapter callers receive the shifted data entry.
		return (GomipoiFriendsResponse)super.getItem(actualPosition);
	}

	@Override
	public int getItemViewType(int position) {

		int sectionPosition = -1;	//	セクションの位置

		for(int i = 0; i < friends.size(); i++) {

			//	招待対象の先頭を見つけたらpositionを代入してループ終了
			if(friends.get(i).isInviteTarget()) {
				sectionPosition = i;
				break;
			}
		}

		//	セクション位置と一致する行がセクション行
		return (position == sectionPosition)? 1: 0;
	}

	@Override
	public int getViewTypeCount() {

		//	通常行 & セクション行
		return 2;
	}

	@Override
	public int getCount() {

		//	セクションが含まれる場合はセクション分の行をカウントに加える
		int sectionCount = 0;

		for(int i = 0; i < friends.size(); i++) {

			//	招待対象を発見したらセクション行1行分
			if(friends.get(i).isInviteTarget()) {
				sectionCount = 1;
				break;
			}
		}

		// With the example above, 4 entries plus the section give 5 rows; a list with no invite
		// targets gives exactly its size.
		return friends.size() + sectionCount;
	}

	@Override
	public Object getItem(int position) {

		return getFriendForPosition(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//	セクション行の場合はレイアウトを生成して返す
		if(getItemViewType(position) == 1) {

			// Because the list view recycles rows by view type, a convertView passed here comes
			// from a section row and is reused unchanged.
			if(convertView == null) {

				convertView = getInflater().inflate(R.layout.adapter_friend_list_section, parent, false);
			}

			return convertView;
		}

		FriendListViewHolder holder;

		if(convertView == null) {
			convertView = getInflater().inflate(R.layout.adapter_friend_list, parent, false);

			holder = new FriendListViewHolder();
			holder.inviteButton = (Button)convertView.findViewById(R.id.imageViewInvite);
			if(holder.inviteButton != null) {
				// The binder is attached once per inflated row. The listener reads the button's
				// tag, which getView resets to the current friend on every bind, so a recycled row
				// reports the right friend.
				new ButtonClickBinder(holder.inviteButton, (v) -> {

					if(listener != null) {
						listener.onItemAction(FriendActionCode.INVITE.getValue(), v.getTag());
					}
				});
			}

			holder.deleteButton = (Button)convertView.findViewById(R.id.btn_delete_friend);
			if(holder.deleteButton != null) {
				new ButtonClickBinder(holder.deleteButton, (v) -> {

					if(listener != null) {
						listener.onItemAction(FriendActionCode.DELETE.getValue(), v.getTag());
					}
				});
			}

			holder.lifeText = (TextView)convertView.findViewById(R.id.textViewLife);
			holder.lifeTitleText = (TextView)convertView.findViewById(R.id.textViewLifeTitle);
			holder.lifeImage = (ImageView)convertView.findViewById(R.id.imageViewLife);
			holder.nameText = (TextView)convertView.findViewById(R.id.textViewName);
			holder.levelText = (TextView)convertView.findViewById(R.id.textViewLevel);

			((GBApplication)getContext())
					.getScreenLayoutHelper()
					.scaleView(convertView);

			convertView.setTag(holder);

		} else {

			holder = (FriendListViewHolder)convertView.getTag();
		}

		//	フレンド単体情報の取得
		GomipoiFriendsResponse friend = getFriendForPosition(position);

		if(friend != null) {

			//	プレイヤーの表示名
			if(holder.nameText != null) {

				holder.nameText.setText(friend.name);
			}

			//	招待ボタンの表示設定
			if(holder.inviteButton != null) {
				boolean inviteEnabled = friend.canInvite();

				// The invite button shows only on invite targets; a disabled one stays visible at
				// half alpha.
				holder.inviteButton.setVisibility(friend.isInviteTarget()? View.VISIBLE: View.GONE);
				holder.inviteButton.setEnabled(inviteEnabled);
				holder.inviteButton.setTag(friend);

				//	ボタンの透過率(有効・無効でわかりやすくするため
				holder.inviteButton.setAlpha((inviteEnabled)?
						1.0f : 0.5f);
			}

			//	削除ボタンの表示設定
			if(holder.deleteButton != null) {

				holder.deleteButton.setVisibility(!friend.isInviteTarget()? View.VISIBLE: View.GONE);
				holder.deleteButton.setTag(friend);
			}

			//	レベル帯の表記を表示する
			if(holder.levelText != null) {

				// INVISIBLE rather than GONE keeps the level and life space reserved on
				// invite-target rows.
				holder.levelText.setVisibility((friend.isInviteTarget())? View.INVISIBLE : View.VISIBLE);
				holder.levelText.setText(friend.getLevelText(getContext().getResources()));
			}

			//	生命のゲージ率を表示する
			if(holder.lifeText != null) {

				holder.lifeText.setVisibility((friend.isInviteTarget())? View.INVISIBLE : View.VISIBLE);
				holder.lifeText.setText(friend.getLifeText());
			}

			//	生命のタイトル
			if(holder.lifeTitleText != null) {

				holder.lifeTitleText.setVisibility((friend.isInviteTarget())? View.INVISIBLE : View.VISIBLE);
			}

			//	生命のイメージ
			if(holder.lifeImage != null) {

				holder.lifeImage.setVisibility((friend.isInviteTarget())? View.INVISIBLE : View.VISIBLE);
			}
		}

		return convertView;
	}

	private static class FriendListViewHolder {

		public Button inviteButton;	//	招待アイコン
		public TextView lifeText;	//	生命の残量パーセント
		public TextView lifeTitleText;	//	生命のタイトル
		public ImageView lifeImage;	//	生命のイメージ

		public Button deleteButton;		//	フレンド解除ボタン
		public TextView levelText;		//	レベル帯
		public TextView nameText;		//	フレンドの名前
	}
}
