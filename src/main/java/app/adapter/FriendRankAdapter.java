/*
 * Shows a ranked friends list in a RecyclerView, one row per GomipoiFriendsRankResponse in the
 * given list. onCreateViewHolder inflates a row and caches its four text views in a
 * FriendRankViewHolder. onBindViewHolder then fills rank, points and name through string resource
 * templates, and shows the extra string as is.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.http.GomipoiFriendsRankResponse;

import com.jalmetor.gomipoi.R;

import java.util.List;

/**
 * Adapter For Friend List (Rank)
 */
public class FriendRankAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Held by reference, not copied, and it must be non-null; the row count is simply its size.
     */
    List<GomipoiFriendsRankResponse> friends;

    public FriendRankAdapter(Context context, List<GomipoiFriendsRankResponse> friends){
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only source of holders here.
        bindViewHolder((FriendRankViewHolder)holder, position);
    }

    public void bindViewHolder(FriendRankViewHolder holder, int position){
        GomipoiFriendsRankResponse friendRankResponse = friends.get(position);
        // Each template comes from resources, so its placeholder must accept the value the getter
        // returns, or String.format throws.
        holder.rankView.setText(String.format(context.getString(R.string.friend_list_rank_rank), friendRankResponse.getRank()));
        holder.pointsView.setText(String.format(context.getString(R.string.friend_list_rank_points), friendRankResponse.getPoints()));
        holder.nameView.setText(String.format(context.getString(R.string.friend_list_rank_after_name), friendRankResponse.getName()));
        holder.extraView.setText(friendRankResponse.getExtraString());
    }

    public FriendRankViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friend_list_rank, parent, false);

        return new FriendRankViewHolder(itemView);
    }

    /**
     * A View Holder INstance for store item in an Adapter
     */
    class FriendRankViewHolder extends RecyclerView.ViewHolder {

        TextView rankView;
        TextView nameView;
        TextView pointsView;
        TextView extraView;

        public FriendRankViewHolder(View view){
            super(view);

            // Lookups run once per inflated row; if the layout lacks an id, that field stays null
            // and binding fails on it.
            rankView = (TextView) view.findViewById(R.id.tv_rank_no);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            pointsView = (TextView) view.findViewById(R.id.tv_points);
            extraView = (TextView) view.findViewById(R.id.tv_extra_string);
        }

    }

}
