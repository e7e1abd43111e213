/*
 * Immutable, Serializable result of the friend message dialog. It pairs the chosen
 * FriendActionCode with the FriendMessage it applies to; both are set once in the constructor and
 * only read afterwards.
 */
package app.data.friend;

import java.io.Serializable;

import app.define.FriendActionCode;
import app.http.rxandroid.FriendMessage;

/**
 * FriendMessageDialogの結果です. 操作(RECEIVE, INVITE, DELETE)と対象のメッセージが入ります.
 */
public class FriendMessageDialogResponse implements Serializable {

    private final FriendActionCode action;
    private final FriendMessage message;

    public FriendMessageDialogResponse(FriendActionCode action, FriendMessage message) {
        this.action = action;
        this.message = message;
    }

    public FriendActionCode getAction() {
        return action;
    }

    public FriendMessage getMessage() {
        return message;
    }
}
