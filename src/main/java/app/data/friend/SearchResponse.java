/*
 * Immutable result of the friend search dialog. A fresh code search is told apart from an action
 * on an earlier result by whether action is null.
 */
package app.data.friend;

import java.io.Serializable;

import app.data.http.FriendsSearchByCodeResponse;
import app.define.FriendActionCode;

/**
 * SearchFriendDialogの結果です. コードでの検索ではactionがnull、フレンド申請ではAPPLYです.
 */
public class SearchResponse implements Serializable {

    private final FriendActionCode action;
    private final String code;
    private final FriendsSearchByCodeResponse result;

    /**
     * 入力されたコードでの検索です.
     */
    public SearchResponse(String code) {
        // A plain search carries only the typed code. Action and result stay null, which is how
        // receivers recognise this case.
        this(null, code, null);
    }

    /**
     * resultは最後の検索結果で、まだ無ければnullです.
     */
    public SearchResponse(FriendActionCode action, String code, FriendsSearchByCodeResponse result) {
        this.action = action;
        this.code = code;
        this.result = result;
    }

    public FriendActionCode getAction() {
        return action;
    }

    public String getCode() {
        return code;
    }

    public FriendsSearchByCodeResponse getResult() {
        return result;
    }
}
