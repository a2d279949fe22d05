/*
 * Abstract pair of apply and release hooks that list items hold as their config.
 */
package cn.garmevio.tsv100;

public abstract class ItemConfig {
    public abstract void apply();
    public abstract void release();
}
