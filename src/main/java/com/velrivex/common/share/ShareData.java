package com.velrivex.common.share;

import java.util.ArrayList;

/**
 * Data that a share into the community carries along.
 */
public class ShareData {

    /**
     * The extra fields a sharing app hands over with a post: key i goes with value i, and each pair
     * is added to the post request as it stands.
     */
    public static class ShareExtraInfo {
        public ArrayList<String> keys = new ArrayList<String>();
        public ArrayList<String> values = new ArrayList<String>();
    }
}
