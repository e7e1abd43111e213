/*
 * Immutable holder for the single bonus value sent with this request.
 */
package app.data.http;

/**
 * Jirokichi's bonus at the end of his visit, sent to the server for gems.
 */
public class GomipoiJirokichiBonusesParams {

    public final int bonus;

    public GomipoiJirokichiBonusesParams(int bonus) {
        this.bonus = bonus;
    }
}
