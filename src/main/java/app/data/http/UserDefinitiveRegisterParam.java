/*
 * Immutable request body whose four strings are stored as given, with no trimming or checks, so
 * any validation must happen before construction.
 */
package app.data.http;

/**
 * Guest to member registration: account name, ID, password and the device token (null when none is synced).
 */
public class UserDefinitiveRegisterParam {

    public final String account;
    public final String id;
    public final String password;
    public final String deviceToken;

    public UserDefinitiveRegisterParam(String account, String id, String password, String deviceToken) {
        this.account = account;
        this.id = id;
        this.password = password;
        this.deviceToken = deviceToken;
    }
}
