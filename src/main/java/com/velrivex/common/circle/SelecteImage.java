/*
 * Builds a page where the user collects up to nine local images in a four-column grid. Images come
 * from a publish-entry popup, a multi-photo picker, a camera result or an initial list, and are
 * removed by tapping a tile's delete control or by an event. The grid is the only record of the
 * selection: photo tiles come first, in order, and the add-button container stays last, so every
 * count and scan uses getChildCount() minus one. After each add or removal the add container is
 * hidden once nine photos are present. Going back broadcasts the collected paths as an event, and
 * closing unregisters the listener and recycles the cached blurred background.
 */
package com.velrivex.common.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Constant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SelecteImage extends BasePage {
    /**
     * Request code shared by the camera activity result and onPageResult, which both turn a
     * captured file into a new tile.
     */
    private static final int REQUEST_CAPTURE = 1;

    private ImageView backButton;
    private TextView actionButton;

    private GridLayout photoGrid;
    private FrameLayout addContainer;
    private ImageView addButton;
    /**
     * Path of the latest capture or publish-entry result. The camera result carries no path, so
     * onActivityResult_2 reads it back from this field.
     */
    private String imagePath;

    /**
     * Compared against the grid's child count, which includes the add container. Children
     * exceeding 9 means nine photos plus the container.
     */
    private final int maxImages = 9;
    /**
     * Every constructor reaches initView once through loadPids, so the full view tree exists as
     * soon as the page is constructed.
     */
    public SelecteImage(Context context) {
        super(context);
        loadPids(context);
    }

    public SelecteImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public SelecteImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }

    private void loadPids(Context context) {
        initView(context);
    }

    @SuppressWarnings("all")
    public void initView(Context context) {
        this.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(params);
        this.addView(contentLayout);

        // The title bar comes from a shared layout; its title and action button are hidden,
        // leaving only the back arrow.
        FrameLayout titleBar = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        contentLayout.addView(titleBar);

        // Holds a 1dp light-gray divider under the title bar.
        FrameLayout f = new FrameLayout(context);
        contentLayout.addView(f, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View lineView = new View(context);
        lineView.setBackgroundColor(0xfff0f0f0);
        f.addView(lineView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleDp(1)));

        TextView titleView = (TextView) titleBar.findViewById(R.id.action_bar_title);
        titleView.setVisibility(View.GONE);
        actionButton = (TextView) titleBar.findViewById(R.id.action_bar_btn);
        actionButton.setVisibility(View.GONE);

        backButton = (ImageView) titleBar.findViewById(R.id.action_bar_back);
        Utils.applyThemeFilter(context, backButton);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.instance.onBack();
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Utils.scaleDp(40);
        LinearLayout fl = new LinearLayout(context);
        fl.setOrientation(LinearLayout.VERTICAL);
        fl.setLayoutParams(lp);
        contentLayout.addView(fl);

        LinearLayout.LayoutParams photoLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoLP.setMargins(Utils.scaleWidthPx(30), Utils.scaleWidthPx(10), Utils.scaleWidthPx(30), 0);
        photoGrid = new GridLayout(context);
        // Four columns by three rows gives twelve cells, enough for nine photos plus the add tile.
        photoGrid.setColumnCount(4);
        photoGrid.setRowCount(3);
        photoGrid.setLayoutParams(photoLP);
        fl.addView(photoGrid);

        // Paired with Event.removeListener in onClose; until then this page reacts to
        // REFRESH_RELEASE_TOPIC events.
        Event.addListener(eventListener);

        // The add container is the grid's first child here, and every later addView inserts before
        // it, which keeps it last.
        addContainer = new FrameLayout(context);
        addContainer.setBackgroundColor(Color.WHITE);
        GridLayout.LayoutParams addContainerLP = new GridLayout.LayoutParams();
        addContainer.setLayoutParams(addContainerLP);
        photoGrid.addView(addContainer);

        addButton = new ImageView(context);
        addButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Same 156dp square as a photo tile, so the add tile lines up with the photos.
        FrameLayout.LayoutParams addButtonLP = new FrameLayout.LayoutParams(Utils.scaleDp(156), Utils.scaleDp(156));

        addButton.setImageResource(R.drawable.create_post_page_add_photo_icon);
        addButton.setOnClickListener(addClickListener);
        addContainer.addView(addButton, addButtonLP);
    }

    private void openPublishEntry() {
        // Created by numeric id through PageLoader and cast, so the id must resolve to a
        // PublishEntryPageV2 or the cast throws.
        final PublishEntryPageV2 publishPage = (PublishEntryPageV2) PageLoader.createPage(1280010004, getContext());
        // The blurred snapshot of this page is made once and reused on later openings until
        // onClose recycles it.
        if (bgBitmap == null || bgBitmap.isRecycled())
            bgBitmap = Utils.getViewBlurBitmap(this, 0xdbffffff);
        publishPage.setGaoSiBgk(bgBitmap);
        publishPage.setPublishType(2);

        publishPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
            @Override
            public void onPhotosClick() {
                // Choosing photos swaps the popup for the picker, whose result replaces the grid
                // contents rather than appending.
                openPhotoPicker();
                CommunityLayout.instance.closePopupPage(publishPage);
            }
        });
        publishPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
            @Override
            public void onResult(String path) {
                imagePath = path;
                File file = new File(imagePath);
                Utils.scanMediaFile(getContext(), imagePath);
                if (file.exists()) {
                    addPhoto(imagePath, -1);
                    refreshAddButton();
                }
                CommunityLayout.instance.closePopupPage(publishPage);
            }
        });

        CommunityLayout.instance.popupPage(publishPage, 5);
    }

    private Bitmap bgBitmap = null;

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CAPTURE is handled here. The file is scanned for any result code, but a
        // tile is added only on RESULT_OK with an existing file, and returning true skips the
        // superclass handling.
        if (requestCode == REQUEST_CAPTURE) {
            File file = new File(imagePath);
            Utils.scanMediaFile(getContext(), imagePath);
            if (resultCode == Activity.RESULT_OK && file.exists()) {
                addPhoto(imagePath, -1);
                refreshAddButton();
                return true;
            }
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Inserts a tile just before the add container. An index of -1 means the current insert
     * position: with three photos the grid has four children, so the tile goes to position 3 and
     * is bound with 3.
     */
    private void addPhoto(String path, int index) {
        PhotoItem photoItem = new PhotoItem(getContext());
        GridLayout.LayoutParams addContainerLP = new GridLayout.LayoutParams();
        addContainer.setLayoutParams(addContainerLP);
        // the add button container always stays the last child of the grid
        int addPosition = photoGrid.getChildCount() - 1;

        if (index == -1) {
            photoItem.bindPhoto(path, addPosition);
        } else {
            photoItem.bindPhoto(path, index);
        }

        photoGrid.addView(photoItem, addPosition);
    }

    /**
     * Example: 0 photos gives 1 child and the add icon; 4 photos gives 5 children and the added
     * icon; 9 photos gives 10 children and hides the container.
     */
    private void refreshAddButton() {
        if (photoGrid.getChildCount() > maxImages) {
            addContainer.setVisibility(View.GONE);
        } else {
            addContainer.setVisibility(View.VISIBLE);
            if (photoGrid.getChildCount() > 1) {
                addButton.setImageResource(R.drawable.create_post_page_added_photo_icon);
            } else {
                addButton.setImageResource(R.drawable.create_post_page_add_photo_icon);
            }
        }

    }

    private void openPhotoPicker() {
        // Picker limit of nine, matching the cap enforced through maxImages.
        final int photoMax = 9;
        ArrayList<String> photos = new ArrayList<String>();

        // Stops before the last child, the add container, so only photo paths are handed to the
        // picker.
        int pos = photoGrid.getChildCount() - 1;
        for (int i = 0; i < pos; i++) {
            View view = photoGrid.getChildAt(i);
            if (view != null && view instanceof PhotoItem) {
                photos.add(((PhotoItem) view).path);
            }
        }
        final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());

        picker.setChooseMaxNumber(photoMax);
        picker.setQuitWithoutDialog(true);
        picker.setBackIcon(true);
        picker.setMode(1, false);
        picker.setDoBackListener(photos, true, null);
        picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {

            }
        });
        picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] paths) {
                // Closed before validation, so the picker goes away even when a tip is shown.
                CommunityLayout.instance.closePopupPage(picker);

                File file;
                if (paths==null || paths.length==0){
                    DialogUtils.showTips(getContext(),"选图异常！",0,0);
                    return;
                }
                // Only the first chosen path is checked for existence and non-zero length. If it
                // passes, the grid is cleared and every chosen path is re-added with its list
                // index.
                file= new File(paths[0]);
                if (!file.exists()||file.length()==0){
                    DialogUtils.showTips(getContext(),"无法加载此图！",0,0);
                } else {
                    clearPhotos();
                    int len = paths.length;
                    for (int i = 0; i < len; i++) {
                        addPhoto(paths[i], i);
                    }
                    refreshAddButton();
                }
            }
        });
        CommunityLayout.instance.popupPage(picker, 3);
    }

    /**
     * Tiles are gathered into a list before removal, because removing while walking by index
     * shifts later children down and skips some.
     */
    private void clearPhotos() {
        int count = photoGrid.getChildCount();
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            View child = photoGrid.getChildAt(i);
            if (child != null && child instanceof PhotoItem) {
                views.add(child);
            }
        }
        int len = views.size();
        for (int i = 0; i < len; i++) {
            PhotoItem p = (PhotoItem) views.get(i);
            p.removePhoto();
        }
        // Runs even when there were no tiles, so the add icon is still brought in line with the
        // grid.
        refreshAddButton();
    }

    private void launchCamera() {
        // Creates the capture folder on first use.
        File externalDir = new File(Utils.getExternalStoragePath() + Constant.cameraImageCacheDir);
        if (!externalDir.exists()) {
            externalDir.mkdirs();
        }

        // Names are timestamped to the second, so two captures in the same second share a name.
        // Any existing file is deleted so the camera writes a fresh one.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String filename = timeStampFormat.format(new Date());
        imagePath = externalDir + File.separator + filename + ".jpg";
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
        // imagePath is already set here, before the activity starts, because the capture result is
        // matched back only through that field.
        Uri fileUri = Uri.fromFile(file);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onPageResult(int type, String[] paths, HashMap<String, Object> users) {
        super.onPageResult(type, paths, users);
        if (type == REQUEST_CAPTURE) {
            imagePath = paths[0];
            File file = new File(imagePath);
            Utils.scanMediaFile(getContext(), imagePath);
            if (file.exists()) {
                addPhoto(imagePath, -1);
                refreshAddButton();
            }
        }

    }

    @Override
    public boolean onBack() {
        // Collects photo paths in grid order, skipping the trailing add container, and dispatches
        // them as CIRCLE_SELECTE_IAMGE before super.onBack, so listeners get the final selection.
        Utils.hideKeyboard((Activity) getContext());
        int count = photoGrid.getChildCount() - 1;
        ArrayList<String> photos = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            View view = photoGrid.getChildAt(i);
            if (view != null && view instanceof PhotoItem) {
                photos.add(((PhotoItem) view).path);
            }
        }
        Event.dispatch(EventId.CIRCLE_SELECTE_IAMGE, photos);
        return super.onBack();
    }

    /**
     * Appends each given path as a tile before the add container in list order, then applies the
     * same visibility rules as refreshAddButton. An empty list only refreshes the add button.
     */
    public void getImgs(ArrayList<String> imagePathArr) {
        int count  = imagePathArr.size();

        for (int i = 0; i < count; i++) {
            PhotoItem photoItem = new PhotoItem(getContext());
            GridLayout.LayoutParams addContainerLP = new GridLayout.LayoutParams();
            addContainer.setLayoutParams(addContainerLP);
            int addPosition = photoGrid.getChildCount() - 1;

            photoItem.bindPhoto(imagePathArr.get(i), i);

            photoGrid.addView(photoItem, addPosition);
        }


        if (photoGrid.getChildCount() > maxImages) {
            addContainer.setVisibility(View.GONE);
        } else {
            addContainer.setVisibility(View.VISIBLE);
            if (photoGrid.getChildCount() > 1) {
                addButton.setImageResource(R.drawable.create_post_page_added_photo_icon);
            } else {
                addButton.setImageResource(R.drawable.create_post_page_add_photo_icon);
            }
        }
    }


    /**
     * One grid tile: a 156dp centre-cropped photo in a frame whose 12dp right and bottom padding
     * spaces the tiles, plus a top-right delete icon that starts hidden. It reads and changes the
     * outer page's grid and add button directly.
     */
    private class PhotoItem extends FrameLayout {
        public PhotoItem(Context context) {
            super(context);
            buildLayout(context);
        }

        public PhotoItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            buildLayout(context);
        }

        public PhotoItem(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            buildLayout(context);
        }

        public void buildLayout(Context context) {
            FrameLayout root = new FrameLayout(context);
            root.setPadding(0, 0, Utils.scaleDp(12), Utils.scaleDp(12));
            root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(root);
            photoView = new ImageView(context);
            photoView.setBackgroundColor(Color.GRAY);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams photoViewLP = new FrameLayout.LayoutParams(Utils.scaleDp(156), Utils.scaleDp(156));
            photoViewLP.gravity = Gravity.CENTER;
            photoView.setLayoutParams(photoViewLP);
            root.addView(photoView);

            deleteButton = new ImageView(context);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the tile and then re-applying the add-button rules shows the add
                    // container again once the grid drops back to nine or fewer children.
                    photoGrid.removeView(PhotoItem.this);
                    if (photoGrid.getChildCount() > maxImages) {
                        addContainer.setVisibility(View.GONE);
                    } else {
                        addContainer.setVisibility(View.VISIBLE);
                        if (photoGrid.getChildCount() > 1) {
                            addButton.setImageResource(R.drawable.create_post_page_added_photo_icon);
                        } else {
                            addButton.setImageResource(R.drawable.create_post_page_add_photo_icon);
                        }
                    }
                }
            });
            deleteButton.setVisibility(View.GONE);
            deleteButton.setImageResource(R.drawable.imagelayout_btn_puzzle_choose_close);
            FrameLayout.LayoutParams deleteButtonLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            deleteButtonLP.gravity = Gravity.TOP | Gravity.RIGHT;
            deleteButton.setLayoutParams(deleteButtonLP);
            root.addView(deleteButton);
        }

        /**
         * Same steps as the delete click: detach from the grid, then decide whether the add
         * container shows and which icon it uses.
         */
        public void removePhoto() {
            photoGrid.removeView(PhotoItem.this);
            if (photoGrid.getChildCount() > maxImages) {
                addContainer.setVisibility(View.GONE);
            } else {
                addContainer.setVisibility(View.VISIBLE);
                if (photoGrid.getChildCount() > 1) {
                    addButton.setImageResource(R.drawable.create_post_page_added_photo_icon);
                } else {
                    addButton.setImageResource(R.drawable.create_post_page_add_photo_icon);
                }
            }
        }

        private String path;
        private ImageView deleteButton;
        private ImageView photoView;

        /**
         * Decodes a bitmap downsampled for about 200dp to limit memory, then wires a tap that
         * opens a full-screen browser over all tiles.
         */
        public void bindPhoto(String path, int index) {
            this.path = path;
            photoView.setImageBitmap(Utils.decodeSampledBitmap(this.path, Utils.scaleDp(200)));
            photoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
                    ArrayList<String> images = new ArrayList<String>();
                    int defaultIndex = 0;
                    imageBrowser.setDownloadDir(Utils.getExternalStoragePath() + Constant.localPageImageCacheDir);
                    // Photo tiles precede the add container, so child index i equals the tile's
                    // position in images. defaultIndex therefore opens the browser on the tapped
                    // photo; tapping the third tile gives i = 2.
                    int count = photoGrid.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = photoGrid.getChildAt(i);
                        if (child != null && child instanceof PhotoItem) {
                            images.add(((PhotoItem) child).path);
                        }
                        if (child == PhotoItem.this) {
                            defaultIndex = i;
                        }
                    }
                    int len = images.size();
                    String[] ims = new String[len];
                    for (int i = 0; i < len; i++) {
                        ims[i] = images.get(i);
                    }
                    imageBrowser.setImages(ims, defaultIndex);
                    imageBrowser.setDialogText("确认要删除这张照片");
                    CommunityLayout.instance.openPage(imageBrowser);
                }
            });
        }
    }

    /**
     * Shared listener that acts only when the view clicked is addButton.
     */
    private OnClickListener addClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == addButton) {
                openPublishEntry();
            }
        }
    };

    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId id, Object[] params) {
            // params[0] is an Integer grid child index. The instanceof check skips an index that
            // lands on the add container or outside the grid, where getChildAt returns null.
            if (id == EventId.REFRESH_RELEASE_TOPIC) {
                if (params.length > 0) {
                    View view = photoGrid.getChildAt((Integer) params[0]);
                    if (view != null && view instanceof PhotoItem) {
                        ((PhotoItem) view).removePhoto();
                    }
                }
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClose() {
        // The null checks make a second onClose call a no-op for the listener and the bitmap.
        if (eventListener != null) {
            Event.removeListener(eventListener);
            eventListener = null;
        }
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        imagePath = null;
        super.onClose();
    }
}
