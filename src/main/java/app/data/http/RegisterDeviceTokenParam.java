/*
 * Immutable holder for the one push token string sent to the server.
 */
package app.data.http;

/**
 * Push token to register for the logged-in session.
 */
public class RegisterDeviceTokenParam {

    public final String token;

    public RegisterDeviceTokenParam(String token) {
        this.token = token;
    }
}
