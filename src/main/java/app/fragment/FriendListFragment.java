/*
 * Friend screen with a friend list, a ranking, and buttons for my code, search and messages. All
 * network work goes through the hosting FriendActivity: onActivityCreated asks it to load both
 * lists, and the results come back through setFriends and setRanking. Those refill the lists the
 * adapters share and refresh the views. A touch lock taken on each button or row action blocks
 * further taps until the flow releases it, as showFriendCode does when it cannot navigate.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import app.activity.FriendActivity;
import app.adapter.FriendListAdapter;
import app.adapter.FriendRankAdapter;
import app.data.http.GomipoiFriendsRankResponse;
import app.data.http.GomipoiFriendsResponse;
import app.define.DialogCode;
import app.define.FriendActionCode;
import app.define.SeData;
import app.ui.button.ButtonClickBinder;

import com.jalmetor.gomipoi.R;

import common.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import lib.adapter.ItemActionListener;
import lib.fragment.FragmentNavigator;

/**
 * フレンド画面です. フレンド一覧、フレンドランキング、マイコード・検索・メッセージのボタンを持ちます.
 * 通信はFriendActivityが行い、結果をsetFriends/setRankingで受け取ります.
 */
public class FriendListFragment extends BaseFragment implements View.OnClickListener, ItemActionListener {

    //  アダプターと共有するリスト(中身を入れ替えて再表示します)
    private final List<GomipoiFriendsResponse> friends = new ArrayList<>();
    /**
     * Shared with the RecyclerView adapter in the same way as friends; being final, it is never
     * swapped for another list.
     */
    private final List<GomipoiFriendsRankResponse> ranking = new ArrayList<>();

    private ListView friendListView;
    private RecyclerView rankView;
    private Button codeButton;
    private Button searchButton;
    private Button messageButton;

    public static String getFragmentName(Context context) {
        return context.getString(R.string.fragment_name_friend);
    }

    public static FriendListFragment newInstance() {
        FriendListFragment fragment = new FriendListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private FriendActivity getFriendActivity() {
        // Null when another activity hosts this fragment; each caller checks for that before using
        // it.
        return (getActivity() instanceof FriendActivity) ? (FriendActivity) getActivity() : null;
    }

    /**
     * フレンドの後ろに招待対象を並べたリストを表示します.
     */
    public void setFriends(List<GomipoiFriendsResponse> list) {
        // Refilled in place so the adapter's reference stays valid; if the view is not built yet,
        // the data waits here and the adapter created in onCreateView shows it.
        friends.clear();
        friends.addAll(list);
        if (friendListView != null && friendListView.getAdapter() != null) {
            ((FriendListAdapter) friendListView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void setRanking(List<GomipoiFriendsRankResponse> list) {
        ranking.clear();
        ranking.addAll(list);
        if (rankView != null && rankView.getAdapter() != null) {
            rankView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 自分のフレンドコードとQRコードの画面へ進みます.
     */
    public void showFriendCode(String code) {
        FragmentNavigator navigator = getFragmentNavigator();
        // The code button locked touch before loading, so this unlocks; otherwise a detached
        // fragment or a missing navigator would leave taps blocked.
        if (navigator == null || !isAdded()) {
            unlockTouch();
            return;
        }
        // Puts the QR screen over this one under the tag FriendQrFragment.
        navigator.showFragment(this, FriendQrFragment.newInstance(code), true, "FriendQrFragment", true, null);
    }

    @Override
    public void onClick(View view) {
        if (isTouchLocked() || getFriendActivity() == null) {
            return;
        }
        // Locked before dispatch. The code request keeps the lock until showFriendCode runs, the
        // two dialog cases do not unlock here, and an unknown id unlocks at once.
        lockTouch();
        getFriendActivity().getSoundManager().play(SeData.YES);

        switch (view.getId()) {
            case R.id.buttonFriendCode:
                getFriendActivity().loadFriendCode();
                break;
            case R.id.buttonFriendSearch:
                showDialog(DialogCode.SearchFriend, null);
                break;
            case R.id.buttonFriendMessage:
                showDialog(DialogCode.FriendMessage, null);
                break;
            default:
                unlockTouch();
                break;
        }
    }

    // フレンド一覧の行の招待・削除
    @Override
    public void onItemAction(int code, Object data) {
        // Row actions need a GomipoiFriendsResponse payload; anything else, or a locked screen, is
        // ignored without a sound.
        if (isTouchLocked() || getFriendActivity() == null || !(data instanceof GomipoiFriendsResponse)) {
            return;
        }
        lockTouch();
        getFriendActivity().getSoundManager().play(SeData.YES);

        //  ロックはフレンド一覧を読み直したときに解除されます.
        getFriendActivity().onFriendAction(FriendActionCode.fromValue(code), ((GomipoiFriendsResponse) data).friendId);
    }

    // ライフサイクル
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);

        friendListView = (ListView) view.findViewById(R.id.listViewFriend);
        // While friends holds no entries, the empty text view is shown instead of the list.
        friendListView.setEmptyView(view.findViewById(R.id.textViewFriendEmpty));
        friendListView.setAdapter(new FriendListAdapter(getAppContext(), friends, this));

        rankView = (RecyclerView) view.findViewById(R.id.recyclerViewRank);
        // A RecyclerView cannot lay out rows without a layout manager; this one gives a vertical
        // list.
        rankView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankView.setAdapter(new FriendRankAdapter(getAppContext(), ranking));

        codeButton = (Button) view.findViewById(R.id.buttonFriendCode);
        // Each button is bound to this fragment's onClick.
        new ButtonClickBinder(codeButton, this);
        searchButton = (Button) view.findViewById(R.id.buttonFriendSearch);
        new ButtonClickBinder(searchButton, this);
        messageButton = (Button) view.findViewById(R.id.buttonFriendMessage);
        new ButtonClickBinder(messageButton, this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //  表示のたびにサーバーから読み直します(QR画面から戻ったときも).
        if (getFriendActivity() != null) {
            // Both requests start together, and their results return separately through setFriends
            // and setRanking.
            getFriendActivity().loadFriends();
            getFriendActivity().loadRanking();
        }
    }

    @Override
    public void onDestroyView() {
        // Adapters and click listeners are detached so the destroyed views no longer refer to this
        // fragment.
        friendListView.setAdapter(null);
        rankView.setAdapter(null);
        codeButton.setOnClickListener(null);
        searchButton.setOnClickListener(null);
        messageButton.setOnClickListener(null);

        super.onDestroyView();
    }
}
