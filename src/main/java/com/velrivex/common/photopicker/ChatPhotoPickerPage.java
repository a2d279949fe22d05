/*
 * Builds a full-screen photo picker with a top bar of two tabs, a content area that holds one page
 * at a time, and a bottom strip of selected thumbnails with preview and send buttons. The "my
 * photo" tab loads a grid of recent images into an ImagePage, while the folder tab shows a
 * FolderListView whose items open that folder's images in a second ImagePage. Each tap in a grid
 * first goes through preChooseListener, which can veto or fully handle it depending on mode.
 * Accepted changes come back through imageSelectListener into addSelectedImages, which keeps
 * selectedImages and the thumbnail strip in step. switchPage is the only place content pages are
 * created; it closes the previous page and records the history that onBack walks. Results leave
 * through notifyChosen, cancellation through the OnCancelListener, and setMode must be called
 * after construction for the strip to appear.
 */
package com.velrivex.common.photopicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.JniUtils;

import com.velrivex.ctrls.ImageButton;
import com.velrivex.ctrls.LineEdgingButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A BasePage that owns the picker's state and forwards lifecycle calls to whichever content page
 * is active. The MODE_* constants are not read by name inside the class; the same values appear as
 * raw ints in preChooseListener, addSelectedImages, setMode and setSelImgs.
 */
public class ChatPhotoPickerPage extends BasePage {
    /**
     * Mode values as the class uses them: 0 sends the first tapped image at once, 1 and 2 collect
     * picks up to maxNumber, and 4 can add the same image more than once after a confirm dialog.
     */
    public static final int MODE_MULTI = 1;
    public static final int MODE_PUZZLES = 2;
    public static final int MODE_REPEAT = 4;
    public static final int MODE_SINGLE = 0;
    /**
     * The tab button whose images openFolderList and openMyPhoto swap, so the active tab shows its
     * "chosen" drawable and the other shows its normal one.
     */
    private ImageButton allFolderButton;
    /**
     * The page currently inside pageContainer; lifecycle, back and activity-result calls are
     * forwarded to it. It is null before the first switchPage and after a switch to an id that
     * switchPage does not build.
     */
    private IPage activePage;
    /**
     * Attached to every new FolderListView by openFolderList; tapping a folder opens its images as
     * page 3, and a null group is ignored.
     */
    private GroupItemView.OnItemClickListener folderClickListener = new GroupItemView.OnItemClickListener() {
        @Override
        public void onItemClick(GroupItemView.GroupInfo group) {
            if (group != null) {
                ChatPhotoPickerPage.this.openImageList(group.name);
            }
        }
    };
    private RelativeLayout bottomContainer;
    /**
     * Shared by both tab buttons and the overlay layer. Every constructor assigns it before
     * calling loadPids, because loadPids hands it to setOnClickListener; reversing that order
     * would leave the buttons with a null listener.
     */
    private View.OnClickListener clickListener;
    /**
     * When true while page 2 is showing, onBack clears the whole selection and consumes the key
     * instead of navigating.
     */
    private boolean clearSelectionPending;
    private OnChooseImageListener chooseListener;
    private ImageButton closeButton;
    /**
     * Which page id switchPage last showed: 1 folder list, 2 recent photos, 3 one folder's images.
     * deselectImage relies on it to know when activePage is an ImagePage.
     */
    private int currentPageId;
    /**
     * Overwritten by loadPids with a one-element array holding Configure's main folder.
     */
    private String[] folders;
    /**
     * Saved by openImageList so onBack can reopen the same folder when it walks back to page 3.
     */
    private String lastFolder;
    /**
     * The three page ids are set in every constructor to 1, 2 and 3; switchPage, deselectImage and
     * onBack compare against these same numbers as literals.
     */
    private final int folderPageId;
    private ImageButton myPhotoButton;
    private final int imageListPageId;
    /**
     * Upper limit on selections for modes 1, 2 and 4; a value of -1 turns the limit checks off.
     * Defaults to 1.
     */
    private int maxNumber;
    /**
     * Lower limit checked when sending, from either the send button or the preview browser's send.
     */
    private int minNumber;
    /**
     * Smallest allowed short-side to long-side ratio, applied only when ratioRestrict is true.
     */
    private float minRatio;
    private int mode;
    private RelativeLayout overlayLayer;
    /**
     * Page ids in visit order, most recent last; pushPageHistory keeps each id at most once, so
     * the list never holds more than three entries.
     */
    private ArrayList<Integer> pageHistory;
    private RelativeLayout pageContainer;
    /**
     * Veto hook passed to every ImagePage; built in each constructor because it reads this page's
     * mode, limits and selection.
     */
    private ImagePage.OnPreChooseImageListener preChooseListener;
    private boolean ratioRestrict;
    private final int myPhotoPageId;
    /**
     * Selected images in the order picked. The thumbnail strip mirrors it, and in mode 4 it can
     * hold the same image more than once.
     */
    private ArrayList<ImageStore.ImageInfo> selectedImages;
    /**
     * Passed to ImagePage.loadImages on every load; setSortType changes it and reloads page 2.
     */
    private int sortType;
    private ImageList thumbList;
    private RelativeLayout topBar;

    /**
     * Shows page 3 with one folder's images. Because switchPage builds a fresh ImagePage each
     * time, both listeners must be attached again on every call. For a folder of 10 images where 2
     * are ignored and 1 is invalid, the grid receives 7.
     */
    public void openImageList(String folder) {
        this.lastFolder = folder;
        // The returned page is null only if switchPage failed to build one, in which case nothing
        // is loaded.
        IPage page = switchPage(3);
        if (page != null) {
            ArrayList<ImageStore.ImageInfo> allImages = ImageStore.getMultiFolderImages(getContext(), new String[]{folder}, false);
            ArrayList<ImageStore.ImageInfo> images = new ArrayList<>();
            int n = allImages.size();
            for (int i = 0; i < n; i++) {
                ImageStore.ImageInfo img = allImages.get(i);
                // Images flagged ignored or invalid by ImageStore are dropped before the grid sees
                // them.
                if (!img.ignored && !img.invalid) {
                    images.add(img);
                }
            }
            ((ImagePage) page).loadImages(images, false, this.sortType);
            ((ImagePage) page).setOnImageSelectListener(this.imageSelectListener);
            ((ImagePage) page).setOnPreChooseImageListener(this.preChooseListener);
        }
    }

    /**
     * Marks the folder tab as chosen, then shows page 1 and reloads its folder groups. The cast
     * and the call to reload need no null check, since switchPage(1) always constructs a
     * FolderListView.
     */
    public void openFolderList() {
        this.myPhotoButton.setButtonImage(R.drawable.photo_picker_page_default_folder_normal, R.drawable.photo_picker_page_default_folder_hover);
        this.allFolderButton.setButtonImage(R.drawable.photo_picker_page_all_folder_choose_normal, R.drawable.photo_picker_page_all_folder_choose_hover);
        FolderListView page = (FolderListView) switchPage(1);
        page.reload();
        page.setOnItemClickListener(this.folderClickListener);
    }

    /**
     * Replaces the content page. The order matters: it records the new id, empties the container,
     * calls onClose on the old page before dropping it, updates history, then builds and adds the
     * new view. Ids other than 1 to 3 leave activePage null and return null, which openImageList
     * and openMyPhoto check. Each call creates a new view, so nothing such as scroll position or
     * listeners carries over from an earlier visit.
     */
    private IPage switchPage(int pageId) {
        this.currentPageId = pageId;
        this.pageContainer.removeAllViews();
        if (this.activePage != null) {
            this.activePage.onClose();
            this.activePage = null;
        }
        // Moves pageId to the end of the history even when it was visited before, so onBack
        // returns to the page seen just before this one.
        pushPageHistory(pageId);
        View newPage = null;
        // Ids 2 and 3 both build a plain ImagePage; they differ only in which images the caller
        // loads into it afterwards.
        switch (pageId) {
            case 1:
                newPage = new FolderListView(getContext());
                break;
            case 2:
                newPage = new ImagePage(getContext());
                break;
            case 3:
                newPage = new ImagePage(getContext());
                break;
        }
        if (newPage != null) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.pageContainer.addView(newPage, rlp);
            // The cast requires that every view built above implements IPage, which FolderListView
            // does through its declaration.
            this.activePage = (IPage) newPage;
        }
        return this.activePage;
    }

    /**
     * Undoes one selection everywhere it is shown: it clears the image's flag, updates the grid
     * cell when an ImagePage is active, and removes the image from selectedImages and from the
     * strip. ArrayList.remove(Object) and removeThumb each drop only the first match, so in mode 4
     * a duplicated image loses one copy per call. Called from the thumbnail close button and from
     * addSelectedImages.
     */
    private void deselectImage(ImageStore.ImageInfo imgInfo) {
        if (imgInfo != null) {
            imgInfo.selected = false;
        }
        // Only pages 2 and 3 are ImagePage instances, so the cast is limited to those ids.
        if (this.currentPageId == 2 || this.currentPageId == 3) {
            ((ImagePage) this.activePage).setSelected(imgInfo, imgInfo.selected);
        }
        if (this.selectedImages.contains(imgInfo)) {
            this.selectedImages.remove(imgInfo);
        }
        if (this.thumbList != null) {
            this.thumbList.removeThumb(imgInfo);
        }
    }

    /**
     * Shows page 2 with recent images across all folders, passing a null folder and the values
     * false and 10240 to getFolderImagesSince. Besides the ignored and invalid checks, any image
     * for which JniUtils.imgFilter returns true is left out. A null result from ImageStore loads
     * an empty grid. This runs when the page is built, when the tab is tapped, when the sort type
     * changes and when onBack returns to page 2.
     */
    public void openMyPhoto() {
        this.allFolderButton.setButtonImage(R.drawable.photo_picker_page_all_folder_normal, R.drawable.photo_picker_page_all_folder_hover);
        this.myPhotoButton.setButtonImage(R.drawable.photo_picker_page_default_folder_choose_normal, R.drawable.photo_picker_page_default_folder_choose_hover);
        IPage activePage2 = switchPage(2);
        if (activePage2 != null) {
            ArrayList<ImageStore.ImageInfo> images = new ArrayList<>();
            ArrayList<ImageStore.ImageInfo> allImages = ImageStore.getFolderImagesSince(getContext(), (String) null, false, 10240);
            if (allImages != null) {
                int n = allImages.size();
                for (int i = 0; i < n; i++) {
                    ImageStore.ImageInfo img = allImages.get(i);
                    if (!img.ignored && !img.invalid && !JniUtils.imgFilter(img.path)) {
                        images.add(img);
                    }
                }
            }
            ((ImagePage) activePage2).loadImages(images, false, this.sortType);
            ((ImagePage) activePage2).setOnImageSelectListener(this.imageSelectListener);
            ((ImagePage) activePage2).setOnPreChooseImageListener(this.preChooseListener);
        }
    }

    /**
     * The single exit for picked paths; it does nothing without a listener and does not close the
     * page itself.
     */
    private void notifyChosen(String[] imgs) {
        if (this.chooseListener != null) {
            this.chooseListener.onImagesChosen(imgs);
        }
    }

    /**
     * Removes an earlier occurrence of pageId and then appends it. For history [1, 2, 3], pushing
     * 2 gives [1, 3, 2].
     */
    private void pushPageHistory(int pageId) {
        for (int i = 0; i < this.pageHistory.size(); i++) {
            if (this.pageHistory.get(i).intValue() == pageId) {
                this.pageHistory.remove(i);
                break;
            }
        }
        this.pageHistory.add(Integer.valueOf(pageId));
    }

    /**
     * Drops the top entry and returns the one beneath it, or -1 when there is at most one entry.
     * For [2, 1] it returns 2 and leaves [2]; the caller then reopens page 2, which pushes 2 again
     * and leaves the list as [2].
     */
    private int popPageHistory() {
        if (this.pageHistory.size() <= 1) {
            return -1;
        }
        int pageId = this.pageHistory.get(this.pageHistory.size() - 2).intValue();
        this.pageHistory.remove(this.pageHistory.size() - 1);
        return pageId;
    }

    /**
     * Runs after an ImagePage has applied a tap to its images' selected flags; null or empty
     * arrays are ignored.
     */
    private ImagePage.OnImageSelectListener imageSelectListener = new ImagePage.OnImageSelectListener() {
        @Override
        public void onImageSelect(ImageStore.ImageInfo[] imgs) {
            if (imgs != null && imgs.length > 0) {
                ChatPhotoPickerPage.this.addSelectedImages(imgs);
            }
        }
    };

    /**
     * Brings selectedImages and the strip in line with each image's selected flag, and does
     * nothing in mode 0, where picks go straight to notifyChosen. An image that is flagged but not
     * listed is added with a thumbnail. An image that is listed but no longer flagged is removed,
     * and deselectImage then refreshes its grid cell; its own removals find nothing left to do.
     * Images whose flag already matches their presence in the list are left untouched.
     */
    private void addSelectedImages(ImageStore.ImageInfo[] imgs) {
        if (imgs != null && imgs.length > 0 && this.mode != 0) {
            int i = 0;
            while (i < imgs.length) {
                ImageStore.ImageInfo img = imgs[i];
                if (!this.selectedImages.contains(img)) {
                    if (img.selected) {
                        this.selectedImages.add(img);
                        if (this.thumbList != null) {
                            this.thumbList.addThumb(img);
                        }
                    }
                } else if (!img.selected) {
                    this.selectedImages.remove(img);
                    if (this.thumbList != null) {
                        this.thumbList.removeThumb(img);
                    }
                    deselectImage(img);
                }
                i++;
            }
        }
    }

    /**
     * Shows or hides the overlay layer, which covers the area below the top bar and holds the
     * popup menu and its background.
     */
    private void setPopupVisible(boolean enable) {
        if (enable) {
            this.overlayLayer.setVisibility(View.VISIBLE);
        } else {
            this.overlayLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the defaults, builds preChooseListener and clickListener, then calls loadPids, which
     * builds the view tree and opens the recent-photos page. loadPids has to come last because it
     * uses both listeners and the selection list.
     */
    public ChatPhotoPickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.folderPageId = 1;
        this.myPhotoPageId = 2;
        this.imageListPageId = 3;
        this.mode = 0;
        this.maxNumber = 1;
        this.minNumber = 1;
        this.sortType = 1;
        // With ratioRestrict on, a 1000x4000 image gives 0.25, which is below 0.3125 and is
        // refused; a 1000x3000 image gives about 0.333 and is accepted.
        this.minRatio = 0.3125f;
        this.selectedImages = new ArrayList<>();
        this.pageHistory = new ArrayList<>();
        this.folders = null;
        this.ratioRestrict = false;
        // Called by ImagePage before a tap changes the selection. It returns true when it has
        // refused the tap or handled it itself: every tap in mode 4, every tap in mode 0, an image
        // that fails the file or ratio checks, and a tap that would pass maxNumber in modes 1 and
        // 2.
        this.preChooseListener = new ImagePage.OnPreChooseImageListener() {
            @Override
            public boolean onPreChoose(ImageStore.ImageInfo[] imgs) {
                boolean cancel = false;
                if (imgs != null) {
                    // Mode 4 handles only the first image and writes straight to selectedImages
                    // without touching the image's selected flag. A new image is added at once,
                    // while an image already in the list opens a confirm dialog before it is added
                    // again. The limit check counts duplicates, so with maxNumber 3 a list of [A,
                    // A, B] already blocks the next tap.
                    if (ChatPhotoPickerPage.this.mode == 4) {
                        if (imgs.length > 0) {
                            ImageStore.ImageInfo img = imgs[0];
                            if (ChatPhotoPickerPage.this.selectedImages.size() >= ChatPhotoPickerPage.this.maxNumber && ChatPhotoPickerPage.this.maxNumber != -1) {
                                Toast.makeText(ChatPhotoPickerPage.this.getContext(), "最多可选择" + ChatPhotoPickerPage.this.maxNumber + "张图片", Toast.LENGTH_SHORT).show();
                            } else if (!ChatPhotoPickerPage.this.selectedImages.contains(img)) {
                                ChatPhotoPickerPage.this.selectedImages.add(img);
                                if (ChatPhotoPickerPage.this.thumbList != null) {
                                    ChatPhotoPickerPage.this.thumbList.addThumb(img);
                                }
                            } else {
                                // The dialog cannot be dismissed by touching outside it. Its
                                // positive button appends another copy of the image and its
                                // thumbnail; its negative button has no handler, so it only closes
                                // the dialog.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ChatPhotoPickerPage.this.getContext());
                                AlertDialog alert = builder.create();
                                alert.setTitle("确实添加");
                                alert.setMessage("这张图刚才已经选过了，是否继续添加？");
                                alert.setCanceledOnTouchOutside(false);
                                // The image is copied into a final local so the anonymous button
                                // listener can capture it.
                                final ImageStore.ImageInfo imageInfo = img;
                                // -1 and -2 are DialogInterface.BUTTON_POSITIVE and
                                // BUTTON_NEGATIVE.
                                alert.setButton(-1, "添加", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ChatPhotoPickerPage.this.selectedImages.add(imageInfo);
                                        if (ChatPhotoPickerPage.this.thumbList != null) {
                                            ChatPhotoPickerPage.this.thumbList.addThumb(imageInfo);
                                        }
                                    }
                                });
                                alert.setButton(-2, ChatPhotoPickerPage.this.getContext().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                                alert.show();
                            }
                        }
                        cancel = true;
                    } else {
                        // File checks for modes 0, 1 and 2. Only images that are not yet selected
                        // and have a path are probed, so a tap that deselects an image is never
                        // blocked here.
                        if (ChatPhotoPickerPage.this.mode == 2 || ChatPhotoPickerPage.this.mode == 0 || ChatPhotoPickerPage.this.mode == 1) {
                            int i = 0;
                            while (i < imgs.length) {
                                ImageStore.ImageInfo imageInfo2 = imgs[i];
                                if (!imageInfo2.selected && imageInfo2.path != null) {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    // inJustDecodeBounds makes decodeFile fill in only outWidth
                                    // and outHeight, without allocating the pixels.
                                    opts.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(imageInfo2.path, opts);
                                    // A non-positive size refuses the tap only when the file no
                                    // longer exists; a file that exists but cannot be decoded
                                    // passes on.
                                    if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                                        if (!new File(imageInfo2.path).exists()) {
                                            Toast t = Toast.makeText(ChatPhotoPickerPage.this.getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
                                            t.show();
                                            // 17 is Gravity.CENTER. The gravity is set after show
                                            // is called.
                                            t.setGravity(17, 0, 0);
                                            return true;
                                        }
                                    } else {
                                        // The ratio is folded to 1 or less so orientation does not
                                        // matter: 4000x1000 gives 4.0, which becomes 0.25, the
                                        // same as 1000x4000.
                                        float ratio = ((float) opts.outWidth) / ((float) opts.outHeight);
                                        if (ratio > 1.0f) {
                                            ratio = 1.0f / ratio;
                                        }
                                        if (ratio < ChatPhotoPickerPage.this.minRatio && ChatPhotoPickerPage.this.ratioRestrict) {
                                            Toast t2 = Toast.makeText(ChatPhotoPickerPage.this.getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
                                            t2.show();
                                            t2.setGravity(17, 0, 0);
                                            return true;
                                        }
                                    }
                                }
                                i++;
                            }
                        }
                        // Mode 0 sends the first image's path at once and cancels the tap, so the
                        // grid keeps no selection.
                        if (ChatPhotoPickerPage.this.mode == 0) {
                            ChatPhotoPickerPage.this.notifyChosen(new String[]{imgs[0].path});
                            cancel = true;
                        } else {
                            // Projects the count after this tap: the current size minus the tapped
                            // images that are already listed and flagged, since those taps
                            // deselect them. With maxNumber 3 and three picks, tapping a picked
                            // image gives 2, which is allowed, while tapping a new one gives 3 and
                            // is refused with a toast.
                            int n = ChatPhotoPickerPage.this.selectedImages.size();
                            for (int i2 = 0; i2 < imgs.length; i2++) {
                                ImageStore.ImageInfo img2 = imgs[i2];
                                if (ChatPhotoPickerPage.this.selectedImages.contains(img2) && img2.selected) {
                                    n--;
                                }
                            }
                            if ((ChatPhotoPickerPage.this.mode == 1 || ChatPhotoPickerPage.this.mode == 2) && n >= ChatPhotoPickerPage.this.maxNumber && ChatPhotoPickerPage.this.maxNumber != -1) {
                                Toast.makeText(ChatPhotoPickerPage.this.getContext(), "最多可选择" + ChatPhotoPickerPage.this.maxNumber + "张图片", Toast.LENGTH_SHORT).show();
                                cancel = true;
                            }
                        }
                    }
                }
                return cancel;
            }
        };
        this.clearSelectionPending = false;
        // The close button notifies the cancel listener and then asks CommunityLayout.main to
        // close this page; the tab buttons switch pages. A click on the overlay matches none of
        // the branches and does nothing.
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == ChatPhotoPickerPage.this.closeButton) {
                    if (ChatPhotoPickerPage.this.cancelListener != null) {
                        ChatPhotoPickerPage.this.cancelListener.onCanceled(ChatPhotoPickerPage.this);
                    }
                    CommunityLayout.main.closePage(ChatPhotoPickerPage.this);
                } else if (v == ChatPhotoPickerPage.this.allFolderButton) {
                    ChatPhotoPickerPage.this.openFolderList();
                } else if (v == ChatPhotoPickerPage.this.myPhotoButton) {
                    ChatPhotoPickerPage.this.openMyPhoto();
                }
            }
        };
        loadPids(context);
    }

    /**
     * Same defaults and listeners as the two-argument constructor, with defStyle passed to
     * BasePage.
     */
    public ChatPhotoPickerPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.folderPageId = 1;
        this.myPhotoPageId = 2;
        this.imageListPageId = 3;
        this.mode = 0;
        this.maxNumber = 1;
        this.minNumber = 1;
        this.sortType = 1;
        this.minRatio = 0.3125f;
        this.selectedImages = new ArrayList<>();
        this.pageHistory = new ArrayList<>();
        this.folders = null;
        this.ratioRestrict = false;
        this.preChooseListener = new ImagePage.OnPreChooseImageListener() {
            @Override
            public boolean onPreChoose(ImageStore.ImageInfo[] imgs) {
                boolean cancel = false;
                if (imgs != null) {
                    if (ChatPhotoPickerPage.this.mode == 4) {
                        if (imgs.length > 0) {
                            ImageStore.ImageInfo img = imgs[0];
                            if (ChatPhotoPickerPage.this.selectedImages.size() >= ChatPhotoPickerPage.this.maxNumber && ChatPhotoPickerPage.this.maxNumber != -1) {
                                Toast.makeText(ChatPhotoPickerPage.this.getContext(), "最多可选择" + ChatPhotoPickerPage.this.maxNumber + "张图片", Toast.LENGTH_SHORT).show();
                            } else if (!ChatPhotoPickerPage.this.selectedImages.contains(img)) {
                                ChatPhotoPickerPage.this.selectedImages.add(img);
                                if (ChatPhotoPickerPage.this.thumbList != null) {
                                    ChatPhotoPickerPage.this.thumbList.addThumb(img);
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ChatPhotoPickerPage.this.getContext());
                                AlertDialog alert = builder.create();
                                alert.setTitle("确实添加");
                                alert.setMessage("这张图刚才已经选过了，是否继续添加？");
                                alert.setCanceledOnTouchOutside(false);
                                final ImageStore.ImageInfo imageInfo = img;
                                alert.setButton(-1, "添加", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ChatPhotoPickerPage.this.selectedImages.add(imageInfo);
                                        if (ChatPhotoPickerPage.this.thumbList != null) {
                                            ChatPhotoPickerPage.this.thumbList.addThumb(imageInfo);
                                        }
                                    }
                                });
                                alert.setButton(-2, ChatPhotoPickerPage.this.getContext().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                                alert.show();
                            }
                        }
                        cancel = true;
                    } else {
                        if (ChatPhotoPickerPage.this.mode == 2 || ChatPhotoPickerPage.this.mode == 0 || ChatPhotoPickerPage.this.mode == 1) {
                            int i = 0;
                            while (i < imgs.length) {
                                ImageStore.ImageInfo imageInfo2 = imgs[i];
                                if (!imageInfo2.selected && imageInfo2.path != null) {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(imageInfo2.path, opts);
                                    if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                                        if (!new File(imageInfo2.path).exists()) {
                                            Toast t = Toast.makeText(ChatPhotoPickerPage.this.getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
                                            t.show();
                                            t.setGravity(17, 0, 0);
                                            return true;
                                        }
                                    } else {
                                        float ratio = ((float) opts.outWidth) / ((float) opts.outHeight);
                                        if (ratio > 1.0f) {
                                            ratio = 1.0f / ratio;
                                        }
                                        if (ratio < ChatPhotoPickerPage.this.minRatio && ChatPhotoPickerPage.this.ratioRestrict) {
                                            Toast t2 = Toast.makeText(ChatPhotoPickerPage.this.getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
                                            t2.show();
                                            t2.setGravity(17, 0, 0);
                                            return true;
                                        }
                                    }
                                }
                                i++;
                            }
                        }
                        if (ChatPhotoPickerPage.this.mode == 0) {
                            ChatPhotoPickerPage.this.notifyChosen(new String[]{imgs[0].path});
                            cancel = true;
                        } else {
                            int n = ChatPhotoPickerPage.this.selectedImages.size();
                            for (int i2 = 0; i2 < imgs.length; i2++) {
                                ImageStore.ImageInfo img2 = imgs[i2];
                                if (ChatPhotoPickerPage.this.selectedImages.contains(img2) && img2.selected) {
                                    n--;
                                }
                            }
                            if ((ChatPhotoPickerPage.this.mode == 1 || ChatPhotoPickerPage.this.mode == 2) && n >= ChatPhotoPickerPage.this.maxNumber && ChatPhotoPickerPage.this.maxNumber != -1) {
                                Toast.makeText(ChatPhotoPickerPage.this.getContext(), "最多可选择" + ChatPhotoPickerPage.this.maxNumber + "张图片", Toast.LENGTH_SHORT).show();
                                cancel = true;
                            }
                        }
                    }
                }
                return cancel;
            }
        };
        this.clearSelectionPending = false;
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == ChatPhotoPickerPage.this.closeButton) {
                    if (ChatPhotoPickerPage.this.cancelListener != null) {
                        ChatPhotoPickerPage.this.cancelListener.onCanceled(ChatPhotoPickerPage.this);
                    }
                    CommunityLayout.main.closePage(ChatPhotoPickerPage.this);
                } else if (v == ChatPhotoPickerPage.this.allFolderButton) {
                    ChatPhotoPickerPage.this.openFolderList();
                } else if (v == ChatPhotoPickerPage.this.myPhotoButton) {
                    ChatPhotoPickerPage.this.openMyPhoto();
                }
            }
        };
        loadPids(context);
    }

    /**
     * Same initialisation for creating the page from code rather than from XML.
     */
    public ChatPhotoPickerPage(Context context) {
        super(context);
        this.folderPageId = 1;
        this.myPhotoPageId = 2;
        this.imageListPageId = 3;
        this.mode = 0;
        this.maxNumber = 1;
        this.minNumber = 1;
        this.sortType = 1;
        this.minRatio = 0.3125f;
        this.selectedImages = new ArrayList<>();
        this.pageHistory = new ArrayList<>();
        this.folders = null;
        this.ratioRestrict = false;
        this.preChooseListener = new ImagePage.OnPreChooseImageListener() {
            @Override
            public boolean onPreChoose(ImageStore.ImageInfo[] imgs) {
                boolean cancel = false;
                if (imgs != null) {
                    if (ChatPhotoPickerPage.this.mode == 4) {
                        if (imgs.length > 0) {
                            ImageStore.ImageInfo img = imgs[0];
                            if (ChatPhotoPickerPage.this.selectedImages.size() >= ChatPhotoPickerPage.this.maxNumber && ChatPhotoPickerPage.this.maxNumber != -1) {
                                Toast.makeText(ChatPhotoPickerPage.this.getContext(), "最多可选择" + ChatPhotoPickerPage.this.maxNumber + "张图片", Toast.LENGTH_SHORT).show();
                            } else if (!ChatPhotoPickerPage.this.selectedImages.contains(img)) {
                                ChatPhotoPickerPage.this.selectedImages.add(img);
                                if (ChatPhotoPickerPage.this.thumbList != null) {
                                    ChatPhotoPickerPage.this.thumbList.addThumb(img);
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ChatPhotoPickerPage.this.getContext());
                                AlertDialog alert = builder.create();
                                alert.setTitle("确实添加");
                                alert.setMessage("这张图刚才已经选过了，是否继续添加？");
                                alert.setCanceledOnTouchOutside(false);
                                final ImageStore.ImageInfo imageInfo = img;
                                alert.setButton(-1, "添加", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ChatPhotoPickerPage.this.selectedImages.add(imageInfo);
                                        if (ChatPhotoPickerPage.this.thumbList != null) {
                                            ChatPhotoPickerPage.this.thumbList.addThumb(imageInfo);
                                        }
                                    }
                                });
                                alert.setButton(-2, ChatPhotoPickerPage.this.getContext().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                                alert.show();
                            }
                        }
                        cancel = true;
                    } else {
                        if (ChatPhotoPickerPage.this.mode == 2 || ChatPhotoPickerPage.this.mode == 0 || ChatPhotoPickerPage.this.mode == 1) {
                            int i = 0;
                            while (i < imgs.length) {
                                ImageStore.ImageInfo imageInfo2 = imgs[i];
                                if (!imageInfo2.selected && imageInfo2.path != null) {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(imageInfo2.path, opts);
                                    if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                                        if (!new File(imageInfo2.path).exists()) {
                                            Toast t = Toast.makeText(ChatPhotoPickerPage.this.getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
                                            t.show();
                                            t.setGravity(17, 0, 0);
                                            return true;
                                        }
                                    } else {
                                        float ratio = ((float) opts.outWidth) / ((float) opts.outHeight);
                                        if (ratio > 1.0f) {
                                            ratio = 1.0f / ratio;
                                        }
                                        if (ratio < ChatPhotoPickerPage.this.minRatio && ChatPhotoPickerPage.this.ratioRestrict) {
                                            Toast t2 = Toast.makeText(ChatPhotoPickerPage.this.getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
                                            t2.show();
                                            t2.setGravity(17, 0, 0);
                                            return true;
                                        }
                                    }
                                }
                                i++;
                            }
                        }
                        if (ChatPhotoPickerPage.this.mode == 0) {
                            ChatPhotoPickerPage.this.notifyChosen(new String[]{imgs[0].path});
                            cancel = true;
                        } else {
                            int n = ChatPhotoPickerPage.this.selectedImages.size();
                            for (int i2 = 0; i2 < imgs.length; i2++) {
                                ImageStore.ImageInfo img2 = imgs[i2];
                                if (ChatPhotoPickerPage.this.selectedImages.contains(img2) && img2.selected) {
                                    n--;
                                }
                            }
                            if ((ChatPhotoPickerPage.this.mode == 1 || ChatPhotoPickerPage.this.mode == 2) && n >= ChatPhotoPickerPage.this.maxNumber && ChatPhotoPickerPage.this.maxNumber != -1) {
                                Toast.makeText(ChatPhotoPickerPage.this.getContext(), "最多可选择" + ChatPhotoPickerPage.this.maxNumber + "张图片", Toast.LENGTH_SHORT).show();
                                cancel = true;
                            }
                        }
                    }
                }
                return cancel;
            }
        };
        this.clearSelectionPending = false;
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == ChatPhotoPickerPage.this.closeButton) {
                    if (ChatPhotoPickerPage.this.cancelListener != null) {
                        ChatPhotoPickerPage.this.cancelListener.onCanceled(ChatPhotoPickerPage.this);
                    }
                    CommunityLayout.main.closePage(ChatPhotoPickerPage.this);
                } else if (v == ChatPhotoPickerPage.this.allFolderButton) {
                    ChatPhotoPickerPage.this.openFolderList();
                } else if (v == ChatPhotoPickerPage.this.myPhotoButton) {
                    ChatPhotoPickerPage.this.openMyPhoto();
                }
            }
        };
        loadPids(context);
    }

    /**
     * Same initialisation as the other constructors, plus assigning folders from the argument just
     * before loadPids runs.
     */
    public ChatPhotoPickerPage(Context context, String[] folders2) {
        super(context);
        this.folderPageId = 1;
        this.myPhotoPageId = 2;
        this.imageListPageId = 3;
        this.mode = 0;
        this.maxNumber = 1;
        this.minNumber = 1;
        this.sortType = 1;
        this.minRatio = 0.3125f;
        this.selectedImages = new ArrayList<>();
        this.pageHistory = new ArrayList<>();
        this.folders = null;
        this.ratioRestrict = false;
        this.preChooseListener = new ImagePage.OnPreChooseImageListener() {
            @Override
            public boolean onPreChoose(ImageStore.ImageInfo[] imgs) {
                boolean cancel = false;
                if (imgs != null) {
                    if (ChatPhotoPickerPage.this.mode == 4) {
                        if (imgs.length > 0) {
                            ImageStore.ImageInfo img = imgs[0];
                            if (ChatPhotoPickerPage.this.selectedImages.size() >= ChatPhotoPickerPage.this.maxNumber && ChatPhotoPickerPage.this.maxNumber != -1) {
                                Toast.makeText(ChatPhotoPickerPage.this.getContext(), "最多可选择" + ChatPhotoPickerPage.this.maxNumber + "张图片", Toast.LENGTH_SHORT).show();
                            } else if (!ChatPhotoPickerPage.this.selectedImages.contains(img)) {
                                ChatPhotoPickerPage.this.selectedImages.add(img);
                                if (ChatPhotoPickerPage.this.thumbList != null) {
                                    ChatPhotoPickerPage.this.thumbList.addThumb(img);
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ChatPhotoPickerPage.this.getContext());
                                AlertDialog alert = builder.create();
                                alert.setTitle("确实添加");
                                alert.setMessage("这张图刚才已经选过了，是否继续添加？");
                                alert.setCanceledOnTouchOutside(false);
                                final ImageStore.ImageInfo imageInfo = img;
                                alert.setButton(-1, "添加", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ChatPhotoPickerPage.this.selectedImages.add(imageInfo);
                                        if (ChatPhotoPickerPage.this.thumbList != null) {
                                            ChatPhotoPickerPage.this.thumbList.addThumb(imageInfo);
                                        }
                                    }
                                });
                                alert.setButton(-2, ChatPhotoPickerPage.this.getContext().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                                alert.show();
                            }
                        }
                        cancel = true;
                    } else {
                        if (ChatPhotoPickerPage.this.mode == 2 || ChatPhotoPickerPage.this.mode == 0 || ChatPhotoPickerPage.this.mode == 1) {
                            int i = 0;
                            while (i < imgs.length) {
                                ImageStore.ImageInfo imageInfo2 = imgs[i];
                                if (!imageInfo2.selected && imageInfo2.path != null) {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(imageInfo2.path, opts);
                                    if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                                        if (!new File(imageInfo2.path).exists()) {
                                            Toast t = Toast.makeText(ChatPhotoPickerPage.this.getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
                                            t.show();
                                            t.setGravity(17, 0, 0);
                                            return true;
                                        }
                                    } else {
                                        float ratio = ((float) opts.outWidth) / ((float) opts.outHeight);
                                        if (ratio > 1.0f) {
                                            ratio = 1.0f / ratio;
                                        }
                                        if (ratio < ChatPhotoPickerPage.this.minRatio && ChatPhotoPickerPage.this.ratioRestrict) {
                                            Toast t2 = Toast.makeText(ChatPhotoPickerPage.this.getContext(), "不支持此比例的图片", Toast.LENGTH_SHORT);
                                            t2.show();
                                            t2.setGravity(17, 0, 0);
                                            return true;
                                        }
                                    }
                                }
                                i++;
                            }
                        }
                        if (ChatPhotoPickerPage.this.mode == 0) {
                            ChatPhotoPickerPage.this.notifyChosen(new String[]{imgs[0].path});
                            cancel = true;
                        } else {
                            int n = ChatPhotoPickerPage.this.selectedImages.size();
                            for (int i2 = 0; i2 < imgs.length; i2++) {
                                ImageStore.ImageInfo img2 = imgs[i2];
                                if (ChatPhotoPickerPage.this.selectedImages.contains(img2) && img2.selected) {
                                    n--;
                                }
                            }
                            if ((ChatPhotoPickerPage.this.mode == 1 || ChatPhotoPickerPage.this.mode == 2) && n >= ChatPhotoPickerPage.this.maxNumber && ChatPhotoPickerPage.this.maxNumber != -1) {
                                Toast.makeText(ChatPhotoPickerPage.this.getContext(), "最多可选择" + ChatPhotoPickerPage.this.maxNumber + "张图片", Toast.LENGTH_SHORT).show();
                                cancel = true;
                            }
                        }
                    }
                }
                return cancel;
            }
        };
        this.clearSelectionPending = false;
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == ChatPhotoPickerPage.this.closeButton) {
                    if (ChatPhotoPickerPage.this.cancelListener != null) {
                        ChatPhotoPickerPage.this.cancelListener.onCanceled(ChatPhotoPickerPage.this);
                    }
                    CommunityLayout.main.closePage(ChatPhotoPickerPage.this);
                } else if (v == ChatPhotoPickerPage.this.allFolderButton) {
                    ChatPhotoPickerPage.this.openFolderList();
                } else if (v == ChatPhotoPickerPage.this.myPhotoButton) {
                    ChatPhotoPickerPage.this.openMyPhoto();
                }
            }
        };
        this.folders = folders2;
        loadPids(context);
    }

    /**
     * Builds the whole view tree: the top bar with a background and two centred tab buttons, a
     * hidden overlay below it, the bottom container holding the thumbnail strip, and the page
     * container stretched between bar and strip. It then empties ImageStore's memory cache and
     * opens the recent-photos page. It runs while mode is still 0, so the strip starts hidden
     * until setMode is called.
     */
    private void loadPids(Context context) {
        this.folders = new String[]{Configure.getMainFolder()};
        setBackgroundColor(-1315861);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.topBar = new RelativeLayout(context);
        addView(this.topBar, rlp);
        // The id lets the overlay and the page container anchor BELOW the top bar.
        this.topBar.setId(R.id.chat_topbar03);
        // -1 is MATCH_PARENT; the bar height is 100 units scaled by Utils.scaleWidthPx.
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(-1, Utils.scaleWidthPx(100));
        View bgView = new View(context);
        bgView.setBackgroundResource(R.drawable.photo_picker_page_topbar);
        this.topBar.addView(bgView, rlp2);
        RelativeLayout.LayoutParams rlp22 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the two tab buttons in the bar.
        rlp22.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout centerContainer = new LinearLayout(context);
        this.topBar.addView(centerContainer, rlp22);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.myPhotoButton = new ImageButton(context);
        // FIT_END on the left button and FIT_START on the right one push both images toward the
        // shared centre line.
        this.myPhotoButton.setScaleType(ImageView.ScaleType.FIT_END);
        this.myPhotoButton.setButtonImage(R.drawable.photo_picker_page_default_folder_normal, R.drawable.photo_picker_page_default_folder_hover);
        centerContainer.addView(this.myPhotoButton, llp);
        this.myPhotoButton.setOnClickListener(this.clickListener);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.allFolderButton = new ImageButton(context);
        this.allFolderButton.setScaleType(ImageView.ScaleType.FIT_START);
        this.allFolderButton.setButtonImage(R.drawable.photo_picker_page_all_folder_normal, R.drawable.photo_picker_page_all_folder_hover);
        centerContainer.addView(this.allFolderButton, llp2);
        this.allFolderButton.setOnClickListener(this.clickListener);
        RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp3.addRule(RelativeLayout.BELOW, R.id.chat_topbar03);
        this.overlayLayer = new RelativeLayout(context);
        addView(this.overlayLayer, rlp3);
        this.overlayLayer.setOnClickListener(this.clickListener);
        // Stays hidden until setPopupVisible(true) is called.
        this.overlayLayer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout popMenu = new LinearLayout(context);
        popMenu.setOrientation(LinearLayout.VERTICAL);
        this.overlayLayer.addView(popMenu, rlp4);
        // The id lets the menu background below size itself to the menu through four ALIGN rules.
        popMenu.setId(R.id.qrscan_popupMenu);
        RelativeLayout.LayoutParams rlpMenuBg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlpMenuBg.addRule(RelativeLayout.ALIGN_LEFT, R.id.qrscan_popupMenu);
        rlpMenuBg.addRule(RelativeLayout.ALIGN_RIGHT, R.id.qrscan_popupMenu);
        rlpMenuBg.addRule(RelativeLayout.ALIGN_TOP, R.id.qrscan_popupMenu);
        rlpMenuBg.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.qrscan_popupMenu);
        View menuBgView = new View(context);
        menuBgView.setBackgroundResource(R.drawable.main_popmenu_groupby_bg);
        // Added at index 0 so the background draws behind the menu.
        this.overlayLayer.addView(menuBgView, 0, rlpMenuBg);
        RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.bottomContainer = new RelativeLayout(context);
        addView(this.bottomContainer, rlp5);
        // The page container uses this id in its ABOVE rule so pages end where the strip begins.
        this.bottomContainer.setId(R.id.qrscan_bottomContainer);
        RelativeLayout.LayoutParams rlpThumbs = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.thumbList = new ImageList(context);
        this.bottomContainer.addView(this.thumbList, rlpThumbs);
        // Every constructor sets mode to 0 before calling loadPids, so this branch runs during
        // construction and hides the strip.
        if (this.mode == 0) {
            this.thumbList.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams rlpPages = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlpPages.addRule(RelativeLayout.BELOW, R.id.chat_topbar03);
        rlpPages.addRule(RelativeLayout.ABOVE, R.id.qrscan_bottomContainer);
        this.pageContainer = new RelativeLayout(context);
        // Index 0 puts the page container first in drawing order, so the bars and overlay draw
        // over it.
        addView(this.pageContainer, 0, rlpPages);
        this.pageContainer.setBackgroundColor(-1315861);
        ImageStore.clearMemoryCache();
        // Must come after pageContainer is created, because switchPage empties it and adds to it.
        openMyPhoto();
    }

    /**
     * Notified by the close button, and by onBack when neither a page nor the history consumed the
     * key.
     */
    private OnCancelListener cancelListener;

    public interface OnCancelListener {
        void onCanceled(View view);
    }

    public interface OnChooseImageListener {
        void onImagesChosen(String[] strArr);
    }

    public interface AlbumEventListener {
        void onAlbumClosed();

        void onFolderPicked(String str);

        void onImagesPicked(String[] strArr);

        void onImagesRemoved(String[] strArr);
    }

    public void setOnChooseListener(OnChooseImageListener l) {
        this.chooseListener = l;
    }

    public void setOnCancelListener(OnCancelListener l) {
        this.cancelListener = l;
    }

    /**
     * -1 disables the limit. The new value is used from the next tap onward; existing selections
     * are not trimmed.
     */
    public void setChooseMaxNumber(int max) {
        this.maxNumber = max;
    }

    /**
     * Turns the minRatio check on or off for taps in modes 0, 1 and 2.
     */
    public void setRatioRestrict(boolean b) {
        this.ratioRestrict = b;
    }

    /**
     * Checked only when sending, so fewer picks are allowed while selecting.
     */
    public void setChooseMinNumber(int min) {
        this.minNumber = min;
    }

    public void setFolders(String[] folders2) {
        this.folders = folders2;
    }

    /**
     * Shows the bottom strip for modes 1, 2 and 4 and hides it for 0; other values leave the
     * visibility as it was. It does not clear selections already made.
     */
    public void setMode(int mode2) {
        this.mode = mode2;
        if (this.mode == 0) {
            this.bottomContainer.setVisibility(View.GONE);
            if (this.thumbList != null) {
                this.thumbList.setVisibility(View.GONE);
            }
        } else if (this.mode == 1 || mode2 == 2 || this.mode == 4) {
            this.bottomContainer.setVisibility(View.VISIBLE);
            if (this.thumbList != null) {
                this.thumbList.setVisibility(View.VISIBLE);
            }
        }
        switch (mode2) {
        }
    }

    /**
     * Returns a new array in pick order, or null rather than an empty array when nothing is
     * selected; the preview button calls it only after checking that the list is not empty.
     */
    public ImageStore.ImageInfo[] getSelImgs() {
        if (this.selectedImages.size() > 0) {
            return this.selectedImages.toArray(new ImageStore.ImageInfo[this.selectedImages.size()]);
        }
        return null;
    }

    /**
     * Appends the given images to the selection and the strip without removing duplicates. Outside
     * mode 4 each image is flagged selected; in mode 4 the flag is cleared, which matches the
     * mode-4 path in preChooseListener that tracks picks only in the list. Call setMode first so
     * the flags match the mode in force. thumbList is used without a null check because loadPids
     * has already created it.
     */
    public void setSelImgs(ImageStore.ImageInfo[] imgs) {
        if (imgs != null) {
            for (int i = 0; i < imgs.length; i++) {
                ImageStore.ImageInfo image = imgs[i];
                if (this.mode != 4) {
                    image.selected = true;
                } else {
                    image.selected = false;
                }
                this.selectedImages.add(image);
                this.thumbList.addThumb(image);
            }
        }
    }

    /**
     * Stores the sort order and reloads page 2, which also switches to the recent-photos tab if
     * another page was showing.
     */
    public void setSortType(int sort) {
        this.sortType = sort;
        openMyPhoto();
    }

    /**
     * The bottom strip: an action bar with preview and send buttons above a horizontally scrolling
     * row of thumbnails. thumbItems mirrors thumbContainer's children in order, and the send label
     * shows its size.
     */
    private class ImageList extends RelativeLayout {
        private HorizontalScrollView scrollView;
        private LineEdgingButton sendButton;
        private LineEdgingButton previewButton;
        private LinearLayout thumbContainer;
        private ArrayList<ThumbItem> thumbItems = new ArrayList<>();
        /**
         * Preview opens an ImageBrowser over the picker, starting at the first selected image.
         * Selection changes made inside the browser go back through addSelectedImages, and the
         * browser's send button closes it and applies the same minimum check as the strip's send
         * button. The strip's send button builds the path array from selectedImages in pick order.
         */
        private View.OnClickListener actionListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == ImageList.this.previewButton) {
                    if (ChatPhotoPickerPage.this.selectedImages != null && ChatPhotoPickerPage.this.selectedImages.size() > 0) {
                        final ImageBrowser imageBrowser = new ImageBrowser(ImageList.this.getContext());
                        imageBrowser.setBtnBarVisible(true);
                        imageBrowser.startAnimation(AnimationUtils.loadAnimation(ImageList.this.getContext(), R.anim.menu_animation_alpha_in));
                        CommunityLayout.main.showPage(imageBrowser);
                        imageBrowser.setImages(ChatPhotoPickerPage.this.getSelImgs(), 0);
                        imageBrowser.setOnChooseChangeListener(new ImageBrowser.OnChooseChangeListener() {
                            @Override
                            public void onChooseChange(ImageStore.ImageInfo[] imgs) {
                                ChatPhotoPickerPage.this.addSelectedImages(imgs);
                            }
                        });
                        imageBrowser.setOnSendClickListener(new ImageBrowser.OnSendClickListener() {
                            @Override
                            public void onSendClick() {
                                CommunityLayout.main.closePage(imageBrowser);
                                // The paths are rebuilt when send is pressed, so changes made in
                                // the browser are included.
                                String[] imgPaths = new String[ChatPhotoPickerPage.this.selectedImages.size()];
                                for (int i = 0; i < imgPaths.length; i++) {
                                    imgPaths[i] = ChatPhotoPickerPage.this.selectedImages.get(i).path;
                                }
                                // With minNumber 2 and a single pick, the browser has already
                                // closed and only a toast appears; nothing is sent.
                                if (imgPaths.length < ChatPhotoPickerPage.this.minNumber) {
                                    Toast.makeText(ImageList.this.getContext(), "至少选择" + ChatPhotoPickerPage.this.minNumber + "张图片", Toast.LENGTH_SHORT).show();
                                } else {
                                    ChatPhotoPickerPage.this.notifyChosen(imgPaths);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(ImageList.this.getContext(), "请先选择图片", Toast.LENGTH_SHORT).show();
                    }
                } else if (v == ImageList.this.sendButton) {
                    String[] imgPaths2 = new String[ChatPhotoPickerPage.this.selectedImages.size()];
                    for (int i2 = 0; i2 < imgPaths2.length; i2++) {
                        imgPaths2[i2] = ChatPhotoPickerPage.this.selectedImages.get(i2).path;
                    }
                    // With the default minNumber of 1, an empty selection gives a toast instead of
                    // sending an empty array.
                    if (imgPaths2.length < ChatPhotoPickerPage.this.minNumber) {
                        Toast.makeText(ImageList.this.getContext(), "至少选择" + ChatPhotoPickerPage.this.minNumber + "张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        ChatPhotoPickerPage.this.notifyChosen(imgPaths2);
                    }
                }
            }
        };

        /**
         * One strip cell: a 195x190 frame, a 172-unit box with a background and 4-unit padding, a
         * 160-unit centre-cropped image, and a close button in the top-right corner, all sized by
         * Utils.scaleWidthPx.
         */
        class ThumbItem extends FrameLayout {
            public ImageStore.ImageInfo imageInfo;
            public ImageButton closeButton;
            public ImageView thumbView;

            public ThumbItem(Context context) {
                super(context);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(Utils.scaleWidthPx(195), Utils.scaleWidthPx(190));
                flp.gravity = 17;
                RelativeLayout bounds = new RelativeLayout(context);
                addView(bounds, flp);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(172), Utils.scaleWidthPx(172));
                FrameLayout boundsContainer = new FrameLayout(getContext());
                boundsContainer.setBackgroundResource(R.drawable.photo_pick_sel_bg);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                boundsContainer.setPadding(Utils.scaleWidthPx(4), Utils.scaleWidthPx(4), Utils.scaleWidthPx(4), Utils.scaleWidthPx(4));
                bounds.addView(boundsContainer, rlp);
                FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(Utils.scaleWidthPx(160), Utils.scaleWidthPx(160));
                this.thumbView = new ImageView(context);
                this.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                flp2.gravity = 17;
                boundsContainer.addView(this.thumbView, flp2);
                RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                this.closeButton = new ImageButton(context);
                this.closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                this.closeButton.setBackgroundResource(R.drawable.thumbitem_choose_close);
                bounds.addView(this.closeButton, rlp2);
                // Posting through a Handler defers deselectImage, which removes this very cell
                // from the strip, until after the click has been handled.
                this.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Handler h = new Handler();
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                ChatPhotoPickerPage.this.deselectImage(ThumbItem.this.imageInfo);
                            }
                        });
                    }
                });
            }

            /**
             * Stores the image first, because removeThumb finds cells by comparing this reference;
             * a null image clears the bitmap.
             */
            public void showThumbnail(ImageStore.ImageInfo imgInfo) {
                this.imageInfo = imgInfo;
                if (this.imageInfo != null) {
                    Bitmap bitmap = ImageStore.loadThumbnail(getContext(), this.imageInfo);
                    this.thumbView.setImageBitmap(bitmap);
                    return;
                }
                this.thumbView.setImageBitmap((Bitmap) null);
            }

            public ImageStore.ImageInfo getImageInfo() {
                return this.imageInfo;
            }
        }

        /**
         * Each constructor builds the same layout through buildLayout.
         */
        public ImageList(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            buildLayout(context);
        }

        public ImageList(Context context, AttributeSet attrs) {
            super(context, attrs);
            buildLayout(context);
        }

        public ImageList(Context context) {
            super(context);
            buildLayout(context);
        }

        /**
         * Lays out a 90-unit action bar with preview on the left and send on the right, and under
         * it a scroll view holding a horizontal row of thumbnails 200 units tall. The send label
         * starts at a count of 0.
         */
        private void buildLayout(Context context) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1, Utils.scaleWidthPx(90));
            RelativeLayout actionBar = new RelativeLayout(context);
            addView(actionBar, rlp);
            actionBar.setBackgroundResource(R.drawable.photo_pick_sel_bar_bg);
            // The id lets the scroll view sit BELOW the action bar.
            actionBar.setId(R.id.qrscan_topbar04);
            RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp3.addRule(RelativeLayout.BELOW, actionBar.getId());
            this.scrollView = new HorizontalScrollView(context);
            this.scrollView.setHorizontalScrollBarEnabled(false);
            this.scrollView.setHorizontalFadingEdgeEnabled(false);
            this.scrollView.setPadding(0, Utils.scaleWidthPx(10), Utils.scaleWidthPx(10), Utils.scaleWidthPx(20));
            addView(this.scrollView, rlp3);
            this.scrollView.setId(R.id.qrscan_scrollcontainer);
            this.scrollView.setBackgroundColor(-855310);
            RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(-1, Utils.scaleWidthPx(200));
            this.thumbContainer = new LinearLayout(context);
            this.thumbContainer.setOrientation(LinearLayout.HORIZONTAL);
            this.scrollView.addView(this.thumbContainer, rlp4);
            RelativeLayout.LayoutParams rlpPreview = new RelativeLayout.LayoutParams(-2, Utils.scaleWidthPx(60));
            rlpPreview.addRule(RelativeLayout.CENTER_VERTICAL);
            rlpPreview.leftMargin = Utils.scaleWidthPx(15);
            this.previewButton = new LineEdgingButton(context);
            this.previewButton.setId(R.id.qrscan_btnpreview);
            this.previewButton.setText("预览");
            this.previewButton.setTextSize(14.0f);
            this.previewButton.setTextColor(-13421773, -10066330);
            this.previewButton.setInsideColor(-1);
            this.previewButton.setLineColor(0, 0);
            this.previewButton.setLineWitdth(2);
            this.previewButton.setRadius(Utils.scaleWidthPx(10));
            this.previewButton.setTextLeftRightPadding(Utils.scaleWidthPx(20));
            this.previewButton.setOnClickListener(this.actionListener);
            actionBar.addView(this.previewButton, rlpPreview);
            RelativeLayout.LayoutParams rlpSend = new RelativeLayout.LayoutParams(-2, Utils.scaleWidthPx(60));
            rlpSend.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlpSend.addRule(RelativeLayout.CENTER_VERTICAL);
            rlpSend.rightMargin = Utils.scaleWidthPx(20);
            this.sendButton = new LineEdgingButton(context);
            this.sendButton.setText("发送( 0 )");
            this.sendButton.setTextSize(14.0f);
            this.sendButton.setTextColor(-1, -1);
            this.sendButton.setInsideColor(-11184811, -5592406);
            this.sendButton.setRadius(Utils.scaleWidthPx(10));
            this.sendButton.setTextLeftRightPadding(Utils.scaleWidthPx(20));
            actionBar.addView(this.sendButton, rlpSend);
            this.sendButton.setId(R.id.qrscan_btnok);
            this.sendButton.setOnClickListener(this.actionListener);
        }

        /**
         * Appends a cell for img, loads its thumbnail and updates the count on the send label; a
         * null image is ignored. The scroll to the end is posted so the widths are read later
         * rather than immediately. With a 1200-wide row and a 720-wide viewport, it scrolls to x =
         * 480; a row narrower than the viewport is not scrolled.
         */
        public void addThumb(ImageStore.ImageInfo img) {
            if (img != null) {
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.gravity = 16;
                ThumbItem item = new ThumbItem(getContext());
                this.thumbContainer.addView(item, llp);
                this.thumbItems.add(item);
                item.showThumbnail(img);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageList.this.thumbContainer.getWidth() >= ImageList.this.scrollView.getWidth()) {
                            ImageList.this.scrollView.smoothScrollTo(ImageList.this.thumbContainer.getWidth() - ImageList.this.scrollView.getWidth(), 0);
                        }
                    }
                });
                this.sendButton.setText("发送( " + this.thumbItems.size() + " )");
            }
        }

        /**
         * Removes the first cell whose image is the same object as img, compared with == rather
         * than equals; the label is refreshed even when nothing matched.
         */
        public void removeThumb(ImageStore.ImageInfo img) {
            int n = this.thumbItems.size();
            for (int i = 0; i < n; i++) {
                ThumbItem thumb = this.thumbItems.get(i);
                if (thumb.getImageInfo() == img) {
                    this.thumbContainer.removeView(thumb);
                    // Breaking right after the removal keeps the loop from indexing a list that
                    // has just shrunk.
                    this.thumbItems.remove(thumb);
                    break;
                }
            }
            this.sendButton.setText("发送( " + this.thumbItems.size() + " )");
        }

        /**
         * Empties the strip and resets the send label to 0; onBack's clear-selection path uses it.
         */
        public void clearThumbs() {
            this.thumbContainer.removeAllViews();
            this.thumbItems.clear();
            this.sendButton.setText("发送( " + this.thumbItems.size() + " )");
        }
    }

    /**
     * Adapts GroupItemView to IPage so switchPage can host it: loadGroups copies each ImageStore
     * folder's name and images into a group. Its IPage callbacks do nothing, and onBack returns
     * false so the picker's history decides where back goes.
     */
    private class FolderListView extends GroupItemView implements IPage {
        public FolderListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public FolderListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FolderListView(Context context) {
            super(context);
        }

        @Override
        public ArrayList<GroupItemView.GroupInfo> loadGroups() {
            ArrayList<GroupItemView.GroupInfo> groups = new ArrayList<>();
            ArrayList<ImageStore.FolderInfo> folders = ImageStore.getFolders(getContext());
            // A null folder list from ImageStore yields an empty group list.
            if (folders != null) {
                int n = folders.size();
                for (int i = 0; i < n; i++) {
                    GroupItemView.GroupInfo group = new GroupItemView.GroupInfo();
                    group.images = folders.get(i).images;
                    group.name = folders.get(i).name;
                    groups.add(group);
                }
            }
            return groups;
        }

        @Override
        public void onInitialize() {
        }

        @Override
        public boolean onBack() {
            return false;
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public boolean onActivityKeyDown(int keyCode, KeyEvent e) {
            return false;
        }

        @Override
        public boolean onActivityKeyUp(int keyCode, KeyEvent e) {
            return false;
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onRestore() {
        }

        @Override
        public void onPageResult(int requestCode, String[] params, HashMap<String, Object> result) {
        }

        @Override
        public Object callMethod(String method_id, Object... objs) {
            return null;
        }
    }

    /**
     * Works in three stages. If a clear is pending on page 2, it resets the selected flag on every
     * image ImageStore.loadImages returns, empties the list and the strip, and consumes the key.
     * Otherwise the active page gets the key first, and if it returns false the previous history
     * entry is reopened. For example, on the folder list with history [2, 1], FolderListView
     * returns false, popPageHistory gives 2 and openMyPhoto runs. When history holds one entry,
     * pop gives -1 and the cancel listener is told.
     */
    @Override
    public boolean onBack() {
        if (this.clearSelectionPending && this.currentPageId == 2) {
            this.clearSelectionPending = false;
            ArrayList<ImageStore.ImageInfo> imgs = ImageStore.loadImages(getContext());
            if (imgs != null) {
                ImageStore.ImageInfo[] imgInfos = imgs.toArray(new ImageStore.ImageInfo[imgs.size()]);
                for (ImageStore.ImageInfo imgInfo : imgInfos) {
                    imgInfo.selected = false;
                }
            }
            this.selectedImages.clear();
            this.thumbList.clearThumbs();
            return true;
        }
        boolean ret = false;
        if (this.activePage != null) {
            ret = this.activePage.onBack();
            if (!ret) {
                // Reopening goes through switchPage, which pushes the id again, so the history
                // shrinks by one entry per step back.
                int prevPageId = popPageHistory();
                if (prevPageId == 1) {
                    openFolderList();
                    ret = true;
                } else if (prevPageId == 2) {
                    openMyPhoto();
                    ret = true;
                } else if (prevPageId == 3) {
                    openImageList(this.lastFolder);
                    ret = true;
                }
            }
        }
        // The cancel listener is told only when nothing consumed the key, and false is still
        // returned to the caller.
        if (!ret && this.cancelListener != null) {
            this.cancelListener.onCanceled(this);
        }
        return ret;
    }

    /**
     * Lifecycle calls go only to the active page; earlier pages were already closed by switchPage.
     */
    @Override
    public void onStop() {
        if (this.activePage != null) {
            this.activePage.onStop();
        }
    }

    @Override
    public void onPause() {
        if (this.activePage != null) {
            this.activePage.onPause();
        }
    }

    @Override
    public void onStart() {
        if (this.activePage != null) {
            this.activePage.onStart();
        }
    }

    @Override
    public void onResume() {
        if (this.activePage != null) {
            this.activePage.onResume();
        }
    }

    /**
     * Activity results go to the active page, which decides whether it consumed them.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (this.activePage != null) {
            return this.activePage.onActivityResult_2(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Key events are not forwarded to the active page and are never consumed here.
     */
    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent e) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent e) {
        return false;
    }

    /**
     * Calls super first, then closes the active page, then calls ImageStore.clearCache with true.
     */
    @Override
    public void onClose() {
        super.onClose();
        if (this.activePage != null) {
            this.activePage.onClose();
        }
        ImageStore.clearCache(true);
    }

    @Override
    public void onRestore() {
        if (this.activePage != null) {
            this.activePage.onRestore();
        }
    }
}
