package cn.garmevio.cloudAlbum;

import android.view.View;

import cn.garmevio.jane.util.Utils;

/**
 * Resource ids of the older cloud album screens, set from outside (CloudAlbumConfigInit writes the
 * numbered ones) and read by the layouts and pages of this package and cn.garmevio.pageCloudAlbum.
 */
public class CloudAlbumConfig
{
    /** The screen that shows the photo list; the list's long press puts its choose button up. */
    public interface PhotoHolder
    {
        View getContentView();

        View getChooseButton();
    }

    public static PhotoHolder absPhotoHolder;
    /** The last transfer event (TransportImgs). */
    public static int transportState;
    public static String THEME_CHOOSE = "全选";
    public static int CUSTOM_COLOR = 0xff24c3a3;

    public static int scaleSize(int size)
    {
        return Utils.scaleSize(size);
    }

    // set by CloudAlbumConfigInit
    public static int layoutId2D, viewIdAB, viewIdCB, viewId7E, viewId81, viewIdAC, viewIdB7,
            viewIdB9, renameDialogLayout, viewIdBA, viewIdBB, renameDialogCancelId,
            renameDialogInputId, renameDialogConfirmId, drawableId196, viewId9C, layoutId26,
            viewId9A, viewId9B, viewId7A, viewId9D, layoutId1D, renameDialogClearId, viewIdCF,
            viewIdCA, viewId7C, layoutId1E, viewId7D, layoutId3D, viewIdF3, viewIdF2, viewIdF1,
            viewIdF4, viewId82, viewId72, viewId83, viewId84, layoutId3C, viewIdEF, layoutId21,
            viewIdCC, viewId8A, viewId8B, viewId94, viewIdCE, viewId8E, viewId89, viewIdEE,
            viewId8C, viewId87, animId0F, animId10, animId12, animId13, drawableId189,
            drawableId1B9, drawableId1AD, drawableId1AC, viewIdB3, viewIdB5, viewIdB4, viewIdB6,
            viewId9F, viewIdA1, viewIdA0, viewIdA2, viewId88, viewIdED, colorId1B, colorId1C,
            layoutId29, viewIdA5, viewIdA6, viewIdA7, viewIdA8, viewIdA4, styleId165,
            renameDialogStyle, layoutId2C, viewIdAA, layoutId2A, viewIdA9, layoutId23, viewId90,
            viewId91, drawableId1A7, layoutId25, viewId96, viewId97, layoutId33, viewIdBF,
            viewIdC5, viewIdC7, viewIdC2, viewIdC3, viewIdC4, viewIdC1, viewIdC0, layoutId38,
            viewIdDA, viewIdDF, viewIdE3, viewIdE6, viewIdE2, viewIdDB, viewIdDD, viewIdDC,
            viewIdDE, viewIdE0, viewIdE1, viewIdE4, viewIdE5, layoutId37, viewIdD5, viewIdD4,
            viewIdD6, viewIdD7, viewIdD8, layoutId2B, layoutId39, viewIdE7, viewIdE8, viewIdE9,
            viewIdEC, viewIdEA, viewIdEB, layoutId36, viewIdD1, viewIdD2, viewIdD3, drawableId175;

    // read under these names by the screens
    public static int ALBUM_ITEM_COUNT, ALBUM_ITEM_COVER, ALBUM_ITEM_FRAME, ALBUM_ITEM_LAYOUT,
            ALBUM_ITEM_NAME, BACK_BUTTON_ID, BOTTOM_BAR_ID, DEFAULT_IMAGE, DIALOG_LAYOUT,
            DIALOG_LINE_ID, DIALOG_MESSAGE_ID, DIALOG_OK_ID, DIALOG_POSITIVE_ID, DIALOG_THEME,
            DOWNLOAD_BUTTON_ID, EMPTY_HINT_LAYOUT_ID, EXTRA_LAYOUT_ID, HINT_TEXT_ID, INNER_LAYOUT,
            MANAGE_TEXT_ID, MORE_FUNCTION_LAYOUT_ID, MULTI_SELECT_LAYOUT_ID, PHOTO_GRID_ITEM_CHECK,
            PHOTO_GRID_ITEM_IMAGE, PHOTO_GRID_ITEM_LAYOUT, PHOTO_LIST_ID, PHOTO_LIST_ITEM_GRID,
            PHOTO_LIST_ITEM_LAYOUT, PHOTO_LIST_ITEM_TITLE, PHOTO_PAGER_ITEM_IMAGE,
            PHOTO_PAGER_ITEM_LAYOUT, REFRESH_LAYOUT_ID, RELOAD_BUTTON_ID, SAVE_BUTTON_ID,
            SELECT_ALL_BUTTON_ID, SELECT_BUTTON_ID, SHARE_BUTTON_ID, TITLE_BAR_ID, TITLE_TEXT_ID,
            albumDialogCancel, albumDialogClearButton, albumDialogConfirm, albumDialogEditText,
            albumDialogLayout, albumDialogTitle, backButtonId, bigPhotoBottomBarId,
            bigPhotoDeleteButtonId, bigPhotoDownloadButtonId, bigPhotoIndexTextId,
            bigPhotoLayoutRes, bigPhotoPagerId, bigPhotoShareButtonId, bigPhotoTopBarId, bo, bp,
            bq, br, bs, bt, bu, coverImageId, deleteButtonId, dialogCancelId, dialogClearButtonId,
            dialogClearId, dialogConfirmId, dialogContentId, dialogEditId, dialogEditTextId,
            dialogLayout, dialogLayoutId, dialogMessageId, dialogOkId, dialogStyle, dialogThemeId,
            dialogTitleId, infoButtonId, menuContentId, moreAnchorId, moreFunctionLayout,
            moreWindowAnimation, moreWindowDeleteButton, moreWindowInfoButton, moreWindowLayout,
            moreWindowPanel, moreWindowRenameButton, moreWindowTopButton, popupAnimationStyle,
            renameButtonId, tipDialogLayout, topButtonId;
}
