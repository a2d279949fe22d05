/*
 * Builds eight lookup maps from the KEY_ string constants visible through CloudAlbumConfig1 to
 * fixed integer values, one map per album screen (main, folder, photo, album, create, select,
 * recycle, edit), and hands each out through its own getter. The constructor fills every map once,
 * right after the superclass constructor, so a getter called on a built instance returns an
 * already populated map. Groups of entries repeat across maps with identical values: the six
 * animation keys and the KEY_HEAD_BAR and KEY_ROOT keys sit in all eight maps, and the twelve-key
 * dialog block sits in every map but the recycle one. A value changed in one copy of such a group
 * has to be changed in every map that carries it.
 */
package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudalbum.jane.CloudAlbumConfig1;

import java.util.HashMap;
import java.util.Map;

/**
 * 云相册受控控件初始化
 */
public class CloudAlbumConfigInit1 extends CloudAlbumConfig1
{
    /**
     * Java runs the field initializers below after super() returns and before initMaps, so all
     * eight maps exist when initMaps fills them; code run by the superclass constructor itself
     * would still see these fields as null.
     */
    public CloudAlbumConfigInit1()
    {
        super();

        initMaps();
    }

    /**
     * Each map is keyed by the same string constants, but not every key is in every map, and get
     * on an absent key gives null. For example getMainIds().get(KEY_ROOT_VIEW) is null, because
     * only the other seven maps store that key, and unboxing that null into an int throws
     * NullPointerException.
     */
    private Map<String, Integer> mainIds = new HashMap<>();
    private Map<String, Integer> albumIds = new HashMap<>();
    private Map<String, Integer> createIds = new HashMap<>();
    private Map<String, Integer> folderIds = new HashMap<>();
    private Map<String, Integer> photoIds = new HashMap<>();
    private Map<String, Integer> selectIds = new HashMap<>();
    private Map<String, Integer> repoIds = new HashMap<>();
    private Map<String, Integer> editIds = new HashMap<>();

    /**
     * Fills all eight maps in one pass with HashMap.put, so a second call rewrites the same values
     * rather than adding entries, and a key put twice into one map keeps only the later value. The
     * order of the puts has no effect on lookups, because HashMap keeps no order.
     */
    private void initMaps()
    {
        //主页面
        mainIds.put(KEY_MAIN_LAYOUT, 2130968719);
        // Besides its own page keys, the main map carries the shared header and root entries, the
        // repo action entries, the six animation entries and the dialog block, all repeated
        // elsewhere with the same values.
        mainIds.put(KEY_MAIN_CREATE, 2131755723);
        mainIds.put(KEY_HEAD_BAR, 2131756280);
        mainIds.put(KEY_ROOT, 2131756288);
        mainIds.put(KEY_MAIN_EXIT, 2131756202);
        mainIds.put(KEY_MAIN_LOGIN, 2131756205);
        mainIds.put(KEY_MAIN_HEAD_PORTRAIT, 2131756235);
        mainIds.put(KEY_MAIN_HEAD_TITLE, 2131756256);
        mainIds.put(KEY_MAIN_TEXT_BTN, 2131756258);
        mainIds.put(KEY_ITEM_SELECTOR, 2130838528);
        mainIds.put(KEY_MAIN_LIST_ITEM_TITLE, 2131756234);
        mainIds.put(KEY_BIG_IMAGE_VIEW, 2131756311);
        mainIds.put(KEY_DETAIL_SCROLL_VIEW, 2131756310);
        mainIds.put(KEY_MAIN_MASK, 2131756236);
        // KEY_REPO_ITEM_LEFT_LAYOUT and the four repo action keys below it are put only into this
        // map. The album map holds the other repo item keys.
        mainIds.put(KEY_REPO_ITEM_LEFT_LAYOUT, 2130968717);
        mainIds.put(KEY_REPO_RENAME, 2131756227);
        mainIds.put(KEY_REPO_DOWN, 2131756229);
        mainIds.put(KEY_REPO_UPDATE, 2131756230);
        mainIds.put(KEY_REPO_SHARE, 2131756228);
        mainIds.put(KEY_GRAY_BG, 2130838553);
        // These six animation keys, down to KEY_PAGE_OUT_ANIM, appear with exactly these values in
        // all eight maps.
        mainIds.put(KEY_CANCEL_ANIM, 2131034174);
        mainIds.put(KEY_SELECT_ALL_ANIM, 2131034175);
        mainIds.put(KEY_UNSELECT_ALL_ANIM, 2131034165);
        mainIds.put(KEY_FINISH_ANIM, 2131034164);
        mainIds.put(KEY_PAGE_IN_ANIM, 2131034169);
        mainIds.put(KEY_PAGE_OUT_ANIM, 2131034170);
        // Dialog block of twelve keys. The folder, photo, album, create, select and edit maps copy
        // it with the same values, in a slightly different order, which does not change any
        // lookup.
        mainIds.put(KEY_DIALOG_LAYOUT, 2130968729);
        mainIds.put(KEY_DIALOG_TITLE, 2131756259);
        mainIds.put(KEY_DIALOG_CONTENT_TEXT, 2131756260);
        mainIds.put(KEY_DIALOG_CANCEL_BTN, 2131756264);
        mainIds.put(KEY_DIALOG_CONFIRM_BTN, 2131756261);
        mainIds.put(KEY_DIALOG_CONTENT_TEXT2, 2131756267);
        mainIds.put(KEY_DIALOG_NAME, 2131756262);
        mainIds.put(KEY_DIALOG_STYLE, 2131427832);
        mainIds.put(KEY_DIALOG_SIZE, 2131756268);
        mainIds.put(KEY_DIALOG_CONFIRM_BTN2, 2131756265);
        mainIds.put(KEY_SEND_PAGE_CLOSE, 2131756263);
        mainIds.put(KEY_SELECT_FINISH, 2131756266);

        //folder main
        folderIds.put(KEY_FOLDER_MAIN_ITEM_LAYOUT, 2130968709);
        // The folder map holds the folder grid and sub-folder item entries, then repeats the
        // shared root, header, dialog and animation entries.
        folderIds.put(KEY_FOLDER_MAIN_ITEM_IMAGE, 2131755896);
        folderIds.put(KEY_FOLDER_MAIN_FOLDER_TV, 2131756196);
        folderIds.put(KEY_FOLDER_IMAGE_COUNT, 2131756292);
        folderIds.put(KEY_FOLDER_SUB_FOLDER_NAME, 2131756198);
        folderIds.put(KEY_FOLDER_IMAGE_SIZE, 2131756197);
        folderIds.put(KEY_ROOT, 2131756288);
        folderIds.put(KEY_HEAD_BAR, 2131756280);
        folderIds.put(KEY_ROOT_VIEW, 2131756282);
        folderIds.put(KEY_FOLDER_SUB_GRID_VIEW, 2131756199);
        folderIds.put(KEY_FOLDER_SUB_ITEM_LAYOUT, 2130968710);
        folderIds.put(KEY_FOLDER_SUB_STATUS, 2131756201);

        // Same twelve dialog values as in the main map. This map adds no KEY_CANCEL_ICON, unlike
        // the album, create and select maps.
        folderIds.put(KEY_DIALOG_LAYOUT, 2130968729);
        folderIds.put(KEY_DIALOG_TITLE, 2131756259);
        folderIds.put(KEY_DIALOG_CONTENT_TEXT, 2131756260);
        folderIds.put(KEY_DIALOG_CANCEL_BTN, 2131756264);
        folderIds.put(KEY_DIALOG_CONFIRM_BTN, 2131756261);
        folderIds.put(KEY_DIALOG_CONTENT_TEXT2, 2131756267);
        folderIds.put(KEY_DIALOG_NAME, 2131756262);
        folderIds.put(KEY_DIALOG_STYLE, 2131427832);
        folderIds.put(KEY_SEND_PAGE_CLOSE, 2131756263);
        folderIds.put(KEY_SELECT_FINISH, 2131756266);
        folderIds.put(KEY_DIALOG_SIZE, 2131756268);
        folderIds.put(KEY_DIALOG_CONFIRM_BTN2, 2131756265);
        folderIds.put(KEY_CANCEL_ANIM, 2131034174);
        folderIds.put(KEY_SELECT_ALL_ANIM, 2131034175);
        folderIds.put(KEY_UNSELECT_ALL_ANIM, 2131034165);
        folderIds.put(KEY_FINISH_ANIM, 2131034164);
        folderIds.put(KEY_PAGE_IN_ANIM, 2131034169);
        folderIds.put(KEY_PAGE_OUT_ANIM, 2131034170);

        //folder photo page
        photoIds.put(KEY_PHOTO_MAIN_ITEM_LAYOUT, 2130968730);
        // The photo map adds the date group, the three numbered buttons with their layout, the
        // mask and the delete shape on top of the shared entries.
        photoIds.put(KEY_PHOTO_DATE, 2131756269);
        photoIds.put(KEY_PHOTO_GROUP_TITLE_AREA, 2131756270);
        photoIds.put(KEY_ROOT_VIEW, 2131756282);
        photoIds.put(KEY_ROOT, 2131756288);
        photoIds.put(KEY_HEAD_BAR, 2131756280);
        photoIds.put(KEY_PHOTO_MOVE, 2131756276);
        photoIds.put(KEY_PHOTO_DELETE, 2131756278);
        photoIds.put(KEY_PHOTO_BUTTON1, 2131756273);
        photoIds.put(KEY_PHOTO_BUTTON2, 2131756274);
        photoIds.put(KEY_PHOTO_BUTTON3, 2131756275);
        photoIds.put(KEY_PHOTO_BUTTON_LAYOUT, 2131756272);
        photoIds.put(KEY_PHOTO_MASK, 2131756271);
        photoIds.put(KEY_DELETE_SHAPE, 2130839457);

        photoIds.put(KEY_DIALOG_LAYOUT, 2130968729);
        photoIds.put(KEY_DIALOG_TITLE, 2131756259);
        photoIds.put(KEY_DIALOG_CONTENT_TEXT, 2131756260);
        photoIds.put(KEY_DIALOG_CANCEL_BTN, 2131756264);
        photoIds.put(KEY_DIALOG_CONFIRM_BTN, 2131756261);
        photoIds.put(KEY_DIALOG_CONTENT_TEXT2, 2131756267);
        photoIds.put(KEY_DIALOG_NAME, 2131756262);
        photoIds.put(KEY_DIALOG_STYLE, 2131427832);
        photoIds.put(KEY_DIALOG_SIZE, 2131756268);
        photoIds.put(KEY_DIALOG_CONFIRM_BTN2, 2131756265);
        photoIds.put(KEY_SEND_PAGE_CLOSE, 2131756263);
        photoIds.put(KEY_SELECT_FINISH, 2131756266);
        // KEY_REPO_PHOTO_ITEM_LAYOUT is also put into the album, create and select maps with this
        // same value.
        photoIds.put(KEY_REPO_PHOTO_ITEM_LAYOUT, 2130968722);
        photoIds.put(KEY_CANCEL_ANIM, 2131034174);
        photoIds.put(KEY_SELECT_ALL_ANIM, 2131034175);
        photoIds.put(KEY_UNSELECT_ALL_ANIM, 2131034165);
        photoIds.put(KEY_FINISH_ANIM, 2131034164);
        photoIds.put(KEY_PAGE_IN_ANIM, 2131034169);
        photoIds.put(KEY_PAGE_OUT_ANIM, 2131034170);

        //创建相片夹
        albumIds.put(KEY_ADD_FOLDER_LAYOUT, 2130968715);
        // The album map is the largest. It holds the repo item entries, the swipe block, the
        // button shapes, both refresh groups, the menu, tip and new-album item entries, plus the
        // shared dialog and animation entries.
        albumIds.put(KEY_ADD_FOLDER_DELETE, 2131756215);
        albumIds.put(KEY_ADD_FOLDER_MORE, 2131756214);
        albumIds.put(KEY_ROOT, 2131756288);
        albumIds.put(KEY_HEAD_BAR, 2131756280);
        albumIds.put(KEY_NORMAL_BTN, 2131756219);
        albumIds.put(KEY_ROOT_VIEW, 2131756282);
        albumIds.put(KEY_MORE_LAYOUT, 2131756289);
        albumIds.put(KEY_REPO_ITEM_ANIMATION, 2131756218);
        albumIds.put(KEY_DETAIL_SCROLL_VIEW, 2131756310);
        albumIds.put(KEY_BIG_IMAGE_VIEW, 2131756311);
        albumIds.put(KEY_DIALOG_ANIMATION, 2131756222);
        albumIds.put(KEY_REPO_ITEM_MORE, 2131756207);
        albumIds.put(KEY_REPO_ITEM, 2131756208);
        albumIds.put(KEY_REPO_ITEM_LEFT, 2131756206);
        albumIds.put(KEY_REPO_ITEM_EDIT, 2131756221);
        albumIds.put(KEY_RECOVER_REPO_ITEM, 2131756291);
        albumIds.put(KEY_REPLACE, 2131756210);
        albumIds.put(KEY_DOWN, 2131756220);
        albumIds.put(KEY_PHOTO_BROWSER_CANCEL_BTN, 2131756312);

        //滑动块动画资源
        albumIds.put(KEY_SWIPE_PULL_ANIM, 2131034172);
        albumIds.put(KEY_SWIPE_RELEASE_ANIM, 2131034173);
        //滑动块叉子图片
        albumIds.put(KEY_SWIPE_CROSS_IMAGE, 2131756255);
        //滑动块删除文字
        albumIds.put(KEY_SWIPE_DELETE_TEXT, 2131756233);
        //滑动块编辑文字
        albumIds.put(KEY_SWIPE_EDIT_TEXT, 2131756232);

        albumIds.put(KEY_GRAY_BG, 2130838553);
        albumIds.put(KEY_REPO_ITEM_CONTENT, 2131756209);
        albumIds.put(KEY_NORMAL_BTN_SHAPE, 2130838550);
        albumIds.put(KEY_ALBUM_BTN_SHAPE, 2130838538);
        albumIds.put(KEY_NORMAL_BTN_BG, 2130838551);
        albumIds.put(KEY_ALBUM_BTN_BG, 2130838541);
        // The left and right refresh groups mirror each other: content, image, progress and text
        // keys, followed by arrow and loading keys. A change to one side usually needs its
        // counterpart checked.
        albumIds.put(KEY_LEFT_REFRESH_CONTENT, 2131756182);
        albumIds.put(KEY_LEFT_REFRESH_IMAGE, 2131756183);
        albumIds.put(KEY_LEFT_REFRESH_PROGRESS, 2131756184);
        albumIds.put(KEY_LEFT_REFRESH_TEXT, 2131756185);
        albumIds.put(KEY_LEFT_REFRESH_ARROW, 2130838587);
        albumIds.put(KEY_LEFT_REFRESH_LOADING, 2130838588);
        albumIds.put(KEY_RIGHT_REFRESH_CONTENT, 2131756186);
        albumIds.put(KEY_RIGHT_REFRESH_IMAGE, 2131756187);
        albumIds.put(KEY_RIGHT_REFRESH_PROGRESS, 2131756188);
        albumIds.put(KEY_RIGHT_REFRESH_TEXT, 2131756189);
        albumIds.put(KEY_RIGHT_REFRESH_ARROW, 2130838600);
        albumIds.put(KEY_RIGHT_REFRESH_LOADING, 2130838601);
        albumIds.put(KEY_CANCEL_ANIM, 2131034174);
        albumIds.put(KEY_SELECT_ALL_ANIM, 2131034175);
        albumIds.put(KEY_UNSELECT_ALL_ANIM, 2131034165);
        albumIds.put(KEY_FINISH_ANIM, 2131034164);
        albumIds.put(KEY_PAGE_IN_ANIM, 2131034169);
        albumIds.put(KEY_PAGE_OUT_ANIM, 2131034170);
        albumIds.put(KEY_ALBUM_MENU_LAYOUT, 2130968714);
        albumIds.put(KEY_ALBUM_MENU_TITLE, 2131756212);
        albumIds.put(KEY_ALBUM_MENU_CONTENT, 2131756213);
        albumIds.put(KEY_ALBUM_TIP_LAYOUT, 2130968716);
        albumIds.put(KEY_ALBUM_TIP_TITLE, 2131756223);
        albumIds.put(KEY_ALBUM_TIP_CONTENT, 2131756224);

        // New album item entries, which no other map holds.
        albumIds.put(KEY_NEW_ALBUM_ITEM_LAYOUT, 2130968720);
        albumIds.put(KEY_NEW_ALBUM_TITLE, 2131756238);
        albumIds.put(KEY_NEW_ALBUM_DOT, 2131756239);
        albumIds.put(KEY_NEW_ALBUM_FILE_SIZE, 2131756240);
        albumIds.put(KEY_NEW_ALBUM_BACK, 2131756241);
        albumIds.put(KEY_NEW_ALBUM_FINISH, 2131427856);

        albumIds.put(KEY_DIALOG_LAYOUT, 2130968729);
        albumIds.put(KEY_DIALOG_TITLE, 2131756259);
        albumIds.put(KEY_DIALOG_CONTENT_TEXT, 2131756260);
        albumIds.put(KEY_DIALOG_CANCEL_BTN, 2131756264);
        albumIds.put(KEY_DIALOG_CONFIRM_BTN, 2131756261);
        albumIds.put(KEY_DIALOG_CONTENT_TEXT2, 2131756267);
        albumIds.put(KEY_DIALOG_NAME, 2131756262);
        albumIds.put(KEY_DIALOG_STYLE, 2131427832);
        albumIds.put(KEY_DIALOG_SIZE, 2131756268);
        albumIds.put(KEY_DIALOG_CONFIRM_BTN2, 2131756265);
        albumIds.put(KEY_SEND_PAGE_CLOSE, 2131756263);
        albumIds.put(KEY_SELECT_FINISH, 2131756266);
        // KEY_CANCEL_ICON follows the dialog block only in the album, create and select maps.
        albumIds.put(KEY_CANCEL_ICON, 2131756246);
        albumIds.put(KEY_REPO_PHOTO_ITEM_LAYOUT, 2130968722);

        //new folder page
        createIds.put(KEY_CREATE_FOLDER_LAYOUT, 2130968726);
        // The create map holds the create-folder form entries, the repo item entries it shares
        // with the album map, and the create tip entries.
        createIds.put(KEY_CREATE_FOLDER_TEXT, 2131756250);
        createIds.put(KEY_CREATE_FOLDER_EDIT, 2131756251);
        createIds.put(KEY_CREATE_FOLDER_BUTTON, 2131756252);

        createIds.put(KEY_HEAD_BAR, 2131756280);
        createIds.put(KEY_ROOT_VIEW, 2131756282);
        createIds.put(KEY_ROOT, 2131756288);
        createIds.put(KEY_CREATE_FOLDER_TIP, 2131756253);
        createIds.put(KEY_REPO_ITEM_LEFT, 2131756206);
        createIds.put(KEY_REPO_ITEM_MORE, 2131756207);
        createIds.put(KEY_REPO_ITEM, 2131756208);
        createIds.put(KEY_REPO_ITEM_CONTENT, 2131756209);
        createIds.put(KEY_NORMAL_BTN_SHAPE, 2130838550);
        createIds.put(KEY_ALBUM_BTN_SHAPE, 2130838538);
        createIds.put(KEY_CANCEL_ANIM, 2131034174);
        createIds.put(KEY_SELECT_ALL_ANIM, 2131034175);
        createIds.put(KEY_UNSELECT_ALL_ANIM, 2131034165);
        createIds.put(KEY_FINISH_ANIM, 2131034164);
        createIds.put(KEY_PAGE_IN_ANIM, 2131034169);
        createIds.put(KEY_PAGE_OUT_ANIM, 2131034170);

        createIds.put(KEY_CREATE_FOLDER_TIP_LAYOUT, 2130968725);
        createIds.put(KEY_CREATE_FOLDER_TIP_TITLE, 2131756249);
        // KEY_HEADER_BACK is put only into this map, so the other seven getters return maps
        // without it.
        createIds.put(KEY_HEADER_BACK, 2130838519);

        createIds.put(KEY_DIALOG_LAYOUT, 2130968729);
        createIds.put(KEY_DIALOG_TITLE, 2131756259);
        createIds.put(KEY_DIALOG_CONTENT_TEXT, 2131756260);
        createIds.put(KEY_DIALOG_CANCEL_BTN, 2131756264);
        createIds.put(KEY_DIALOG_CONFIRM_BTN, 2131756261);
        createIds.put(KEY_DIALOG_CONTENT_TEXT2, 2131756267);
        createIds.put(KEY_DIALOG_NAME, 2131756262);
        createIds.put(KEY_DIALOG_STYLE, 2131427832);
        createIds.put(KEY_DIALOG_SIZE, 2131756268);
        createIds.put(KEY_DIALOG_CONFIRM_BTN2, 2131756265);
        createIds.put(KEY_SEND_PAGE_CLOSE, 2131756263);
        createIds.put(KEY_SELECT_FINISH, 2131756266);
        createIds.put(KEY_CANCEL_ICON, 2131756246);
        createIds.put(KEY_REPO_PHOTO_ITEM_LAYOUT, 2130968722);

        //selected folder page
        selectIds.put(KEY_RANDOM_FOLDER_LAYOUT, 2130968723);
        // The select map holds the folder-selection grid, title, cancel and next-step entries,
        // plus the shared entries.
        selectIds.put(KEY_RANDOM_FOLDER_CONTENT, 2131756247);
        selectIds.put(KEY_HEAD_BAR, 2131756280);
        selectIds.put(KEY_ROOT_VIEW, 2131756282);
        selectIds.put(KEY_ROOT, 2131756288);
        selectIds.put(KEY_RANDOM_FOLDER_NEXT_STEP, 2131756248);
        selectIds.put(KEY_RANDOM_FOLDER_ITEM_LAYOUT, 2130968721);
        selectIds.put(KEY_RANDOM_FOLDER_GRID_VIEW, 2131756244);
        selectIds.put(KEY_RANDOM_FOLDER_TV, 2131756243);
        selectIds.put(KEY_GRAY_BG, 2130838553);
        selectIds.put(KEY_RANDOM_FOLDER_CANCEL, 2131756245);
        selectIds.put(KEY_RANDOM_FOLDER_TITLE, 2131756242);
        selectIds.put(KEY_CANCEL_ANIM, 2131034174);
        selectIds.put(KEY_SELECT_ALL_ANIM, 2131034175);
        selectIds.put(KEY_UNSELECT_ALL_ANIM, 2131034165);
        selectIds.put(KEY_FINISH_ANIM, 2131034164);
        selectIds.put(KEY_PAGE_IN_ANIM, 2131034169);
        selectIds.put(KEY_PAGE_OUT_ANIM, 2131034170);

        selectIds.put(KEY_DIALOG_LAYOUT, 2130968729);
        selectIds.put(KEY_DIALOG_TITLE, 2131756259);
        selectIds.put(KEY_DIALOG_CONTENT_TEXT, 2131756260);
        selectIds.put(KEY_DIALOG_CANCEL_BTN, 2131756264);
        selectIds.put(KEY_DIALOG_CONFIRM_BTN, 2131756261);
        selectIds.put(KEY_DIALOG_CONTENT_TEXT2, 2131756267);
        selectIds.put(KEY_DIALOG_NAME, 2131756262);
        selectIds.put(KEY_DIALOG_STYLE, 2131427832);
        selectIds.put(KEY_DIALOG_SIZE, 2131756268);
        selectIds.put(KEY_DIALOG_CONFIRM_BTN2, 2131756265);
        selectIds.put(KEY_SEND_PAGE_CLOSE, 2131756263);
        selectIds.put(KEY_SELECT_FINISH, 2131756266);
        selectIds.put(KEY_CANCEL_ICON, 2131756246);
        selectIds.put(KEY_REPO_PHOTO_ITEM_LAYOUT, 2130968722);

        //recycle Bin
        repoIds.put(KEY_RECYCLE_LAYOUT, 2130968735);
        // The recycle map has no shared dialog block and uses its own KEY_RECYCLE_DIALOG_* keys
        // instead, so getRepoIds().get(KEY_DIALOG_LAYOUT) returns null.
        repoIds.put(KEY_RECYCLE_CONTENT, 2131756306);
        repoIds.put(KEY_HEAD_BAR, 2131756280);
        repoIds.put(KEY_ROOT_VIEW, 2131756282);
        repoIds.put(KEY_ROOT, 2131756288);
        repoIds.put(KEY_RECYCLE_CANCEL, 2131756294);
        repoIds.put(KEY_RECYCLE_REC, 2131756281);
        repoIds.put(KEY_RECOVER_REPO_ITEM, 2131756291);
        repoIds.put(KEY_RECOVER_TITLE, 2131756283);
        repoIds.put(KEY_RECOVER_TIME, 2131756284);
        repoIds.put(KEY_RECOVER_FILE_SIZE, 2131756285);
        repoIds.put(KEY_REPLACE_BG, 2131756286);
        repoIds.put(KEY_DOWN_BG, 2131756287);
        repoIds.put(KEY_RECOVER_IMAGE, 2131756308);
        repoIds.put(KEY_RECYCLE_PHOTO_ITEM_LAYOUT, 2130968733);
        repoIds.put(KEY_RECYCLE_PHOTO_CONTENT, 2131756298);
        repoIds.put(KEY_RECYCLE_TEXT, 2131756299);
        // Recycle dialog entries: layout, title, hint, and cancel and confirm buttons.
        repoIds.put(KEY_RECYCLE_DIALOG_LAYOUT, 2130968734);
        repoIds.put(KEY_RECYCLE_TITLE, 2131756300);
        repoIds.put(KEY_RECYCLE_QUESTION_HINT, 2131756301);
        repoIds.put(KEY_RECYCLE_DIALOG_CANCEL, 2131756302);
        repoIds.put(KEY_RECYCLE_DIALOG_CONFIRM, 2131756303);
        repoIds.put(KEY_RECYCLE_MORE, 2131756304);
        repoIds.put(KEY_RECYCLE_NAME, 2131756305);
        repoIds.put(KEY_RECYCLE_DOWN_BTN, 2130838592);
        repoIds.put(KEY_RECYCLE_REPLACE_BTN, 2130838593);
        repoIds.put(KEY_RECYCLE_DOWN_ICON, 2130838566);
        repoIds.put(KEY_RECYCLE_LEFT_ICON, 2130838599);
        repoIds.put(KEY_RECYCLE_REPLACE_ICON, 2130838554);
        repoIds.put(KEY_RECYCLE_DOWN_SHAPE, 2130838549);
        repoIds.put(KEY_RECYCLE_REPLACE_HINT, 2131756309);
        repoIds.put(KEY_RECYCLE_REPLACE, 2131756295);
        repoIds.put(KEY_RECYCLE_DOWN, 2131756296);
        repoIds.put(KEY_RECYCLE_NORMAL_BTN, 2130838540);
        repoIds.put(KEY_RECYCLE_ALBUM_BTN, 2130838539);
        repoIds.put(KEY_CANCEL_ANIM, 2131034174);
        repoIds.put(KEY_SELECT_ALL_ANIM, 2131034175);
        repoIds.put(KEY_UNSELECT_ALL_ANIM, 2131034165);
        repoIds.put(KEY_FINISH_ANIM, 2131034164);
        repoIds.put(KEY_PAGE_IN_ANIM, 2131034169);
        repoIds.put(KEY_PAGE_OUT_ANIM, 2131034170);

        //edit相册
        editIds.put(KEY_EDIT_ALBUM_LAYOUT, 2130968707);
        // The edit map holds the album editing entries and the reel entries, then the shared ones.
        editIds.put(KEY_EDIT_ALBUM_NEXT_STEP, 2131756191);
        editIds.put(KEY_HEAD_BAR, 2131756280);
        editIds.put(KEY_ROOT_VIEW, 2131756282);
        editIds.put(KEY_ROOT, 2131756288);
        editIds.put(KEY_SEND_PREVIEW_LIST, 2131756293);
        editIds.put(KEY_EDIT_ALBUM_CANCEL, 2131756192);
        editIds.put(KEY_EDIT_ALBUM_MAKE_PHOTO, 2131756190);
        editIds.put(KEY_EDIT_ALBUM_ITEM_LAYOUT, 2130968708);
        editIds.put(KEY_EDIT_ALBUM_DELETE_IMAGE, 2131756193);
        editIds.put(KEY_EDIT_ALBUM_START_IMAGE, 2131756194);
        editIds.put(KEY_EDIT_ALBUM_SELECT_AREA, 2131756195);
        editIds.put(KEY_EDIT_ALBUM_NO_USE, 2130838502);
        // The six KEY_REEL_* keys are put only into this map.
        editIds.put(KEY_REEL_DEL, 2130838496);
        editIds.put(KEY_REEL_RELEASE, 2130838498);
        editIds.put(KEY_REEL_SELECT, 2130838499);
        editIds.put(KEY_REEL_SELECTED, 2130838500);
        editIds.put(KEY_REEL_UNSELECTED, 2130838501);
        editIds.put(KEY_REEL_DELETE, 2130838497);
        editIds.put(KEY_GRAY_BG, 2130838553);
        editIds.put(KEY_CANCEL_ANIM, 2131034174);
        editIds.put(KEY_SELECT_ALL_ANIM, 2131034175);
        editIds.put(KEY_UNSELECT_ALL_ANIM, 2131034165);
        editIds.put(KEY_FINISH_ANIM, 2131034164);
        editIds.put(KEY_PAGE_IN_ANIM, 2131034169);
        editIds.put(KEY_PAGE_OUT_ANIM, 2131034170);

        // Same dialog block as the other maps. Unlike the create and select maps, nothing is put
        // after it here.
        editIds.put(KEY_DIALOG_LAYOUT, 2130968729);
        editIds.put(KEY_DIALOG_TITLE, 2131756259);
        editIds.put(KEY_DIALOG_CONTENT_TEXT, 2131756260);
        editIds.put(KEY_DIALOG_CANCEL_BTN, 2131756264);
        editIds.put(KEY_DIALOG_CONFIRM_BTN, 2131756261);
        editIds.put(KEY_DIALOG_CONTENT_TEXT2, 2131756267);
        editIds.put(KEY_DIALOG_NAME, 2131756262);
        editIds.put(KEY_DIALOG_STYLE, 2131427832);
        editIds.put(KEY_DIALOG_SIZE, 2131756268);
        editIds.put(KEY_DIALOG_CONFIRM_BTN2, 2131756265);
        editIds.put(KEY_SEND_PAGE_CLOSE, 2131756263);
        editIds.put(KEY_SELECT_FINISH, 2131756266);
    }


    /**
     * Returns the mainIds field itself, not a copy, so a caller's put or remove is seen by every
     * later caller. After construction the field is non-null, so the first branch is the one
     * taken.
     */
    public Map<String, Integer> getMainIds()
    {
        if(mainIds != null)
        {
            return mainIds;
        }
        else
        {
            initMaps();
            mainIds = new HashMap<>();
            return mainIds;
        }
    }

    /**
     * Returns the same folderIds instance on every call. For example get(KEY_FOLDER_SUB_STATUS)
     * gives 2131756201.
     */
    public Map<String, Integer> getFolderIds()
    {
        if(folderIds != null)
        {
            return folderIds;
        }
        else
        {
            initMaps();
            folderIds = new HashMap<>();
            return folderIds;
        }
    }

    /**
     * Returns photoIds as built by initMaps. Keys it never received, such as KEY_MAIN_EXIT, come
     * back as null.
     */
    public Map<String, Integer> getPhotoIds()
    {
        if(photoIds != null)
        {
            return photoIds;
        }
        else
        {
            initMaps();
            photoIds = new HashMap<>();
            return photoIds;
        }
    }

    /**
     * Returns albumIds, the map with the most entries. Edits made through this reference change
     * the map for all holders of this instance.
     */
    public Map<String, Integer> getAlbumIds()
    {
        if(albumIds != null)
        {
            return albumIds;
        }
        else
        {
            initMaps();
            albumIds = new HashMap<>();
            return albumIds;
        }
    }

    /**
     * Returns createIds. It is the only map containing KEY_HEADER_BACK.
     */
    public Map<String, Integer> getCreateIds()
    {
        if(createIds != null)
        {
            return createIds;
        }
        else
        {
            initMaps();
            createIds = new HashMap<>();
            return createIds;
        }
    }

    /**
     * Returns selectIds with the selection page entries and the shared dialog and animation
     * entries.
     */
    public Map<String, Integer> getSelectIds()
    {
        if(selectIds != null)
        {
            return selectIds;
        }
        else
        {
            initMaps();
            selectIds = new HashMap<>();
            return selectIds;
        }
    }

    /**
     * Returns repoIds, the only map without the shared dialog block. Dialog lookups must use the
     * KEY_RECYCLE_DIALOG_* keys on it.
     */
    public Map<String, Integer> getRepoIds()
    {
        if(repoIds != null)
        {
            return repoIds;
        }
        else
        {
            initMaps();
            repoIds = new HashMap<>();
            return repoIds;
        }

    }

    /**
     * Returns editIds, the only map holding the KEY_REEL_* entries.
     */
    public Map<String, Integer> getEditIds()
    {
        if(editIds != null)
        {
            return editIds;
        }
        else
        {
            initMaps();
            editIds = new HashMap<>();
            return editIds;
        }
    }
}
