/*
 * Immutable login request. ParentActivity records the sending screen and has LOGIN_ACTIVITY as its
 * only value; the other fields are stored unchanged.
 */
package app.data.http;

/**
 * Login request: ID, password and the device token (null when none is synced).
 */
public class UserSessionsParam {

    /**
     * Screen that sent the request.
     */
    public enum ParentActivity {
        LOGIN_ACTIVITY
    }

    public final ParentActivity parentActivity;
    public final String id;
    public final String password;
    public final String deviceToken;

    public UserSessionsParam(ParentActivity parentActivity, String id, String password, String deviceToken) {
        this.parentActivity = parentActivity;
        this.id = id;
        this.password = password;
        this.deviceToken = deviceToken;
    }
}
