/*
 * Groups the editor's callback interfaces: bottom-bar clicks, changes in whether the post may be
 * published, and focus and content-state reports from the list's edit fields.
 */
package com.velrivex.common.TextPicView;

import android.widget.EditText;

public class FullTextListener {
    public interface OnBottomItemClickListener{
        void onInputClick();
        void onPhotoClick();
        void onCameraClick();
    }

    public interface OnPublishIsAbleListener{
        void onPublishAbleChanged(boolean isAble);
    }


    public static interface OnEditListener{
        void onEditFocusChanged(EditText view, int position);
        void onContentStateChanged(boolean isOK);
    }
}
