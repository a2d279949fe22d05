package cn.garmevio.cloudAlbum;

/** What the album menu reports to its screen. */
public interface MoreFunctionWindow$Callback {
    /** A page key to count. */
    void onAction(String position);

    void onDeleted();

    /** A menu item was tapped; its dialog comes up over a mask. */
    void onMenuItemClick();

    /** The menu or its dialog went away. */
    void onClose();

    void onLoginExpired();

    void onRenamed(String folderName);
}
