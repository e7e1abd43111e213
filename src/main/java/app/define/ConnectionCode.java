package app.define;

/**
 * Kind of connection error reported by ConnectionManager.
 */
public enum ConnectionCode {
    // The server did not answer in time.
    TIMEOUT,
    // The server could not be reached.
    NETWORK
}
