/*
 * Holds one shared, lazily created manager object that stores listener references, so one
 * component can register a callback and another can look it up later. Each listener slot holds a
 * single reference; a setter replaces the previous one, and passing null clears it. Two slots are
 * public fields read directly, and the other two are private with getters.
 */
package com.elnenor.missionhall.wallet.coupon.interfaces;

public class ICouponManager {
    public static ICouponManager instance;
    public ISelectChangedListener selectChangedListener;
    public ICouponAmountChangedListener amountChangedListener;
    private ChildFragmentCreatedListener childFragmentCreatedListener;
    private ISingleItemDeleteListener singleItemDeleteListener;

    /**
     * Double-checked creation: the outer test skips locking once an instance exists, and the inner
     * test inside the lock stops two racing threads from each creating one.
     */
    private static ICouponManager ensureInstance() {
        if (instance == null) {
            synchronized (ICouponManager.class) {
                if (instance == null)
                    instance = new ICouponManager();
            }
        }
        return instance;
    }

    /**
     * Always goes through ensureInstance, so it never returns null.
     */
    public static ICouponManager getInstance() {
        return ensureInstance();
    }

    public void setSelectChangedListener(ISelectChangedListener selectChangedListener) {
        this.selectChangedListener = selectChangedListener;
    }

    public void setAmountChangedListener(ICouponAmountChangedListener amountChangedListener) {
        this.amountChangedListener = amountChangedListener;
    }

    public ChildFragmentCreatedListener getChildFragmentCreatedListener() {
        return childFragmentCreatedListener;
    }

    public void setChildFragmentCreatedListener(ChildFragmentCreatedListener childFragmentCreatedListener) {
        this.childFragmentCreatedListener = childFragmentCreatedListener;
    }

    public ISingleItemDeleteListener getSingleItemDeleteListener() {
        return singleItemDeleteListener;
    }

    public void setSingleItemDeleteListener(ISingleItemDeleteListener singleItemDeleteListener) {
        this.singleItemDeleteListener = singleItemDeleteListener;
    }

    public interface ISelectChangedListener {
        void onSelectionChanged(int value);
    }

    public interface ICouponAmountChangedListener {
        void onAmountChanged(int value);

        void onAmountAdded(int value);

        void onAmountRemoved(int value);
    }

    public interface ChildFragmentCreatedListener {
        void onChildCreated(boolean isReallySelected);

        /**
         * The used-coupons fragment calls this with true at the end of onViewCreated.
         */
        void onChildVisibilityChanged(boolean isReallySelected);

        void onChildDestroyed(boolean isReallySelected);
    }

    public interface ISingleItemDeleteListener {
        void onItemDeleted();
    }
}
