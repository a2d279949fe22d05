package com.velrivex.common.gaode;

/** Hears the place chosen on a location page. */
public interface GetAddressInfoListener {
	/** type is 0 for a place near the user, 1 for one found by a keyword. */
	void onGetAddressInfo(double longitude, double latitude, String name, String address, int type);
}
