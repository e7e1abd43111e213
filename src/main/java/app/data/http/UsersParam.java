/*
 * Immutable sign-up request that reuses UserSessionsParam.ParentActivity to record the sending
 * screen. Account, ID and password are stored as given.
 */
package app.data.http;

/**
 * Member registration under a new ID: account name, ID and password.
 */
public class UsersParam {

    public final String account;
    public final String id;
    public final String password;
    public final UserSessionsParam.ParentActivity parentActivity;

    public UsersParam(String account, String id, String password, UserSessionsParam.ParentActivity parentActivity) {
        this.account = account;
        this.id = id;
        this.password = password;
        this.parentActivity = parentActivity;
    }
}
