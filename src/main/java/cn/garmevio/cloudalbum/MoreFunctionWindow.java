/*
 * Builds a full-width popup menu of four buttons that act on one album folder. The constructor
 * stores the folder, the callback and the user credentials, then calls initView. initView starts
 * an asynchronous folder-list request, inflates the layout named in CloudAlbumConfig and sizes
 * each button. Each button and the menu view get a listener object that is handed this window. The
 * folder and its formatted dates are static, so every instance shares them.
 */
package cn.garmevio.cloudAlbum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.FolderInfos;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MoreFunctionWindow extends PopupWindow {

    /**
     * Static, though the constructor assigns it through this, so each new window replaces the
     * folder that formatDates and other instances read.
     */
    public static FolderInfo folderInfo;
    /**
     * Filled only by formatDates; if parsing fails, the exception is caught and the previous
     * value, null at first, stays.
     */
    public static String createDate;
    public static String updateDate;
    protected Context context;
    protected MoreFunctionWindow$Callback callback;
    protected String userId;
    protected String authToken;
    protected WindowManager windowManager;
    protected FolderInfos folderInfos;
    protected ProgressDialog progressDialog;
    protected Button topButton;
    protected Button renameButton;
    protected Button deleteButton;
    protected Button infoButton;
    protected boolean requesting = false;
    protected View menuView;

    /**
     * Fields must be set before initView, because it reads context, userId and authToken.
     */
    public MoreFunctionWindow(Context context, FolderInfo info, MoreFunctionWindow$Callback Cb, String userId, String authToken) {
        super(context);
        this.context = context;
        this.folderInfo = info;
        this.callback = Cb;
        this.userId = userId;
        this.authToken = authToken;
        this.initView();
    }

    // Formats the folder's add and update times (in seconds) as yyyy/MM/dd
    public static void formatDates() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            long addDate = Long.valueOf(folderInfo.mAddTime);
            long updDate = Long.valueOf(folderInfo.mUpdateTime);
            // The stored times are seconds, so they are scaled to milliseconds: 86400 becomes
            // 86,400,000 ms, one day after the epoch, shown in the device's default time zone.
            createDate = sdf.format(new Date(addDate * 1000L));
            updateDate = sdf.format(new Date(updDate * 1000L));
        } catch (Exception e) {
            System.out.println("the Exception is >>>>>>>>>>" + e);
        }
    }

    protected ProgressDialog createProgressDialog(String s) {
        // Each call replaces the progressDialog field with a new dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(s);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        return progressDialog;
    }

    protected FolderInfos loadFolderInfos() {
        // The fresh, empty instance is returned at once, before the request completes; the
        // response goes to FolderListResponseCallback, which gets this window.
        folderInfos = new FolderInfos();
        // The Handler is created on the calling thread, so that thread must have a Looper.
        AlbumRequest.getFolderListAsync(userId, authToken, new Handler(), new FolderListResponseCallback(this));
        return folderInfos;
    }

    protected void initView() {
        this.loadFolderInfos();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(CloudAlbumConfig.moreFunctionLayout, null);

        renameButton = (Button) menuView.findViewById(CloudAlbumConfig.renameButtonId);
        infoButton = (Button) menuView.findViewById(CloudAlbumConfig.infoButtonId);
        deleteButton = (Button) menuView.findViewById(CloudAlbumConfig.deleteButtonId);
        topButton = (Button) menuView.findViewById(CloudAlbumConfig.topButtonId);

        // The top button's params object is reused for all four buttons, so they share one size:
        // full display width and one twelfth of its height, for example 160 px on a 1920 px
        // display.
        ViewGroup.LayoutParams lp = topButton.getLayoutParams();
        lp.width = windowManager.getDefaultDisplay().getWidth();
        lp.height = windowManager.getDefaultDisplay().getHeight() / 12;
        topButton.setLayoutParams(lp);
        topButton.setOnClickListener(new AlbumTopClickListener(this));

        renameButton.setLayoutParams(lp);
        renameButton.setOnClickListener(new AlbumRenameClickListener(this));   //重命名

        deleteButton.setLayoutParams(lp);
        deleteButton.setOnClickListener(new AlbumDeleteClickListener(this));   //删除

        infoButton.setLayoutParams(lp);
        infoButton.setOnClickListener(new AlbumInfoClickListener(this));  //相册信息

        this.setContentView(menuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(CloudAlbumConfig.popupAnimationStyle);
        this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));   //背景全部变为白色
        // Releasing a touch above the menu content dismisses the window, in
        // MenuDismissTouchListener.
        menuView.setOnTouchListener(new MenuDismissTouchListener(this));
    }
}
