/*
 * Binds one row per friend in a present-request list, showing the name and a gift icon. The icon
 * gets its click handler once per inflated row and carries the current friend as its tag. A tap
 * therefore reports GIMME with that friend to the ItemActionListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.application.GBApplication;
import app.data.http.FriendsForPresentRequestResponse;
import app.define.FriendActionCode;
import app.ui.button.ButtonClickBinder;

import com.jalmetor.gomipoi.R;

import java.util.List;

import lib.adapter.BaseListAdapter;
import lib.adapter.ItemActionListener;

public class FriendsPresentAdapter extends BaseListAdapter<FriendsForPresentRequestResponse> {

	public FriendsPresentAdapter(Context context, List<FriendsForPresentRequestResponse> items, ItemActionListener listener) {

		super(context, items, listener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PresentViewHolder holder;

		if(convertView == null) {
			convertView = getInflater().inflate(R.layout.adapter_friend_gimme, null);

			holder = new PresentViewHolder();
			holder.giftImage = (ImageView)convertView.findViewById(R.id.imageViewGimme);
			if(holder.giftImage != null) {
				new ButtonClickBinder(holder.giftImage, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if(listener != null) {
							listener.onItemAction(FriendActionCode.GIMME.getValue(), v.getTag());
						}
					}
				});
			}
			holder.giftText = (TextView)convertView.findViewById(R.id.textViewGimme);
			holder.nameText = (TextView)convertView.findViewById(R.id.textViewName);

			((GBApplication)getContext())
					.getScreenLayoutHelper()
					.scaleView(convertView);

			convertView.setTag(holder);

		} else {

			holder = (PresentViewHolder) convertView.getTag();
		}

		//	フレンド単体情報の取得
		FriendsForPresentRequestResponse friend = getItem(position);

		if(friend != null) {

			//	プレイヤーの表示名
			if(holder.nameText != null) {

				holder.nameText.setText(friend.name);
			}

			//	ギフトアイコンのTagにフレンドデータをセットしておく
			if(holder.giftImage != null) {
				// The icon is disabled when the friend is not requestable. The tag is refreshed on
				// every bind with a non-null friend, so a recycled row reports its current friend.
				holder.giftImage.setEnabled(friend.isRequestable());
				holder.giftImage.setTag(friend);
			}
		}

		return convertView;
	}

	private static class PresentViewHolder {

		public ImageView giftImage;
		public TextView giftText;
		public TextView nameText;
	}
}
