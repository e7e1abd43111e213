/*
 * All four fields are fixed at construction. Method offers only Lottery, so method is either that
 * value or null.
 */
package app.data.http;

/**
 * Jewels granted by the app: how they were won, how many, whether the draw was the ad-backed one,
 * and the engine's date of the draw (yyyyMMdd).
 */
public class UserAppJewelParam {

    /**
     * Where the jewels come from.
     */
    public enum Method {
        Lottery
    }

    public final Method method;
    public final int count;
    public final boolean isAdLottery;
    public final String date;

    public UserAppJewelParam(Method method, int count, boolean isAdLottery, String date) {
        this.method = method;
        this.count = count;
        this.isAdLottery = isAdLottery;
        this.date = date;
    }
}
