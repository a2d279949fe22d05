// Stand-in for PickPhotoView (com.werb.pickphotoview): instead of its own gallery screen, the
// platform's picker chooses the photos (PickPhotoActivity beside this hands on to it). The choice comes
// back to the starting activity's onActivityResult with request code 21793 and the photos' file paths
// as an ArrayList<String> extra "intent_img_list_select", as the callers read it.
package com.werb.pickphotoview.activity;

import android.app.Activity;
import android.content.Intent;

public class PickPhotoView {
    public static final int PICK_PHOTO_REQUEST = 21793;
    public static final String SELECTED_PATHS = "intent_img_list_select";
    static final String MAX_COUNT = "pick_photo_max";

    public static class Builder {
        private final Activity activity;
        private int maxCount = 1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** How many photos may be chosen at most. */
        public Builder setPickPhotoSize(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /** The platform's picker decides whether it offers the camera. */
        public Builder setShowCamera(boolean showCamera) {
            return this;
        }

        /** The platform's picker lays out its own grid. */
        public Builder setSpanCount(int spanCount) {
            return this;
        }

        /** The platform's picker decides whether it shows GIFs. */
        public Builder setShowGif(boolean showGif) {
            return this;
        }

        public void start() {
            activity.startActivityForResult(new Intent(activity, PickPhotoActivity.class)
                    .putExtra(MAX_COUNT, maxCount), PICK_PHOTO_REQUEST);
        }
    }
}
