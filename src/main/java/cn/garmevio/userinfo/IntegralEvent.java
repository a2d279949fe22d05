/*
 * Carries an amount paired with a positive flag, both set at construction.
 */
package cn.garmevio.userinfo;

public class IntegralEvent {

    public int amount;
    public boolean positive;

    public IntegralEvent(int amount, boolean positive) {
        this.amount = amount;
        this.positive = positive;
    }
}
