/*
 * Immutable, Serializable result of the icon can selection dialog. It holds a FriendActionCode and
 * a friend row, so readers check the action before relying on getFriend.
 */
package app.data.friend;

import java.io.Serializable;

import app.data.http.FriendsForPresentRequestResponse;
import app.define.FriendActionCode;

/**
 * IconCanSelectDialogの結果です. GIMMEのときだけフレンドが入ります.
 */
public class IconCanSelectDialogResponse implements Serializable {

    private final FriendActionCode action;
    private final FriendsForPresentRequestResponse friend;

    public IconCanSelectDialogResponse(FriendActionCode action, FriendsForPresentRequestResponse friend) {
        this.action = action;
        this.friend = friend;
    }

    public FriendActionCode getAction() {
        return action;
    }

    public FriendsForPresentRequestResponse getFriend() {
        return friend;
    }
}
