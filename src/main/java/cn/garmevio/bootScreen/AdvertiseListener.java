package cn.garmevio.bootScreen;

/**
 * Callbacks of the replayed boot ad (AdvertisementView): onScaleChanged while the ad is dragged,
 * onAdEvent with the page code given to show() when the ad is done.
 */
public interface AdvertiseListener {
    void onScaleChanged(float mScale);

    void onAdEvent(int what);
}
