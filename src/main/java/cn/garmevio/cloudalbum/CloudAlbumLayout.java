/*
 * Base screen for the cloud album's folder grid. applyBackground sets the background, fetches the
 * shared ImageLoader and calls initView, which inflates the layout, builds the three-column grid
 * and its AlbumAdapter, then shows any cached folder list before requesting a fresh one. The
 * cached reply and the network reply both go through handleFolderInfos, which chooses between the
 * grid, the "我的相片" hint and the empty view, and reports errors by toast. Subclasses supply
 * setupExtra, onSessionExpired and reloadFolders. userId and token must be set before
 * applyBackground, because loading starts inside that call.
 */
package cn.garmevio.cloudAlbum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.cloudAlbum.manager.CacheFolderInfos;
import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.widget.PressedButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class CloudAlbumLayout extends RelativeLayout
{
    protected Handler handler;

    protected LayoutInflater inflater;

    protected ImageLoader imageLoader;

    public ProgressDialog progressDialog;

    public PressedButton leftButton;
    protected PressedButton rightButton;

    protected LinearLayout contentLayout;

    protected LinearLayout emptyLayout;

    public ImageView headerImage;

    protected GridView gridView;

    protected AlbumAdapter adapter;

    public List<FolderInfo> folders;

    public LinearLayout myPhotosLayout;

    protected Button retryButton;

    public Drawable background;

    /**
     * Both must be non-empty when loadFolders runs; otherwise it shows a not-logged-in toast and
     * sends no request.
     */
    public String userId = null;
    public String token = null;

    /**
     * Last reply that had at least one folder; the same list object is handed to the adapter and
     * stored in folders.
     */
    public FolderInfos folderInfos;

    protected WindowManager windowManager;

    public CloudAlbumLayout(Context context)
    {
        super(context);
        ShareData.init(context);

        handler = new Handler();

        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Applies a folder-list reply to the views. Code 0 with entries fills the grid, code 0 with no
     * entries shows emptyLayout, 205 goes to onSessionExpired, and any other code or a null reply
     * shows a toast. Every branch dismisses progressDialog, so the dialog must already exist.
     */
    private void handleFolderInfos(FolderInfos new_folderInfos)
    {
        if(new_folderInfos != null)
        {
            if(new_folderInfos.mCode == 0){
                ViewGroup.LayoutParams params;
                // A null or empty list counts as no albums, and folderInfos keeps its previous
                // value in that case.
                if(new_folderInfos.mFolderInfos != null && new_folderInfos.mFolderInfos.size()> 0){
                    folderInfos = new_folderInfos;
                    params = gridView.getLayoutParams();
                    params.width = LayoutParams.MATCH_PARENT;
                    params.height = LayoutParams.MATCH_PARENT;

                    //返回信息中只有我的相片一个相册的时候，显示提示布局
                    if(folderInfos.mFolderInfos.size() ==1 && folderInfos.mFolderInfos.get(0).mFolderName.equals("我的相片"))
                    {
                        myPhotosLayout.setVisibility(VISIBLE);
                        emptyLayout.setVisibility(GONE);
                        params.height = LayoutParams.WRAP_CONTENT;
                    }
                    gridView.setLayoutParams(params);

                    //添加新建相册
                    if(folderInfos.mFolderInfos.size() >0 && !folderInfos.mFolderInfos.get(0).mFolderName.isEmpty() && !folderInfos.mFolderInfos.get(0).mPhotoCount.isEmpty())
                    {
                        FolderInfo folderInfo = new FolderInfo();
                        folderInfo.mFolderName = "";
                        folderInfo.mPhotoCount = "";
                        folderInfo.mCoverImgUrl = CloudAlbumConfig.viewId9C + "";
                        folderInfos.mFolderInfos.add(0,folderInfo);
                    }

                    // The adapter and folders refer to the same mutated list, so grid positions
                    // match indexes in folders, with the placeholder at 0.
                    adapter.setFolders(folderInfos.mFolderInfos);
                    folders = folderInfos.mFolderInfos;
                    adapter.notifyDataSetChanged();
                }else{
                    myPhotosLayout.setVisibility(GONE);
                    emptyLayout.setVisibility(VISIBLE);
                }

                progressDialog.dismiss();
            }else if(new_folderInfos.mCode == 205){
                onSessionExpired();

                progressDialog.dismiss();
            }else{
                Toast.makeText(getContext(), "数据解析失败,请重新进入云相册", Toast.LENGTH_LONG).show();

                progressDialog.dismiss();
            }
        }else{
            Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();

            progressDialog.dismiss();
        }
    }

    /**
     * Builds a new dialog on each call and stores it in the field, replacing any earlier one. It
     * can be dismissed with back or by touching outside it.
     */
    protected ProgressDialog createProgressDialog(String text){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(text);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        return progressDialog;
    }

    /**
     * Order matters here. The dialog must exist before loadCachedFolders or loadFolders can
     * dismiss it, and imageLoader must already be set by applyBackground because the adapter is
     * built with it.
     */
    protected void initView(){
        // The local variable shadows the field, but createProgressDialog also stores this instance
        // in the field, and handleFolderInfos later dismisses it through the field.
        ProgressDialog progressDialog = createProgressDialog("正在加载...");
        progressDialog.show();

        windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);

        contentLayout = (LinearLayout) inflater.inflate(CloudAlbumConfig.layoutId2D,null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        this.addView(contentLayout,params);

        leftButton = (PressedButton)contentLayout.findViewById(CloudAlbumConfig.viewIdAB);
        rightButton = (PressedButton)contentLayout.findViewById(CloudAlbumConfig.viewIdCB);
        emptyLayout = (LinearLayout) contentLayout.findViewById(CloudAlbumConfig.viewId7E);
        headerImage = (ImageView) contentLayout.findViewById(CloudAlbumConfig.viewId81);

        gridView = (GridView) contentLayout.findViewById(CloudAlbumConfig.viewIdAC);
        // A fully transparent selector removes the grid's press highlight.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setAlpha(0);
        gridView.setSelector(colorDrawable);
        gridView.setNumColumns(3);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setGravity(14);
        // Side margins are 5% of the screen width and the top margin 4% of the screen height,
        // using integer division. On a 1080x1920 display this gives 54 px on the left and right
        // and 76 px on top (1920*4/100 = 76.8, truncated). The cast requires the grid's parent in
        // the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)gridView.getLayoutParams();
        linearParams.setMargins(windowManager.getDefaultDisplay().getWidth() * 5/100, windowManager.getDefaultDisplay().getHeight()*4/100, windowManager.getDefaultDisplay().getWidth() * 5/100, 0);
        gridView.setLayoutParams(linearParams);


        adapter = new AlbumAdapter(getContext(), imageLoader);
        gridView.setAdapter(adapter);

        myPhotosLayout = (LinearLayout) contentLayout.findViewById(CloudAlbumConfig.viewIdB7);
        myPhotosLayout.setVisibility(VISIBLE);
        retryButton = (Button) contentLayout.findViewById(CloudAlbumConfig.viewIdB9);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadFolders();
            }
        });

        setupExtra();
        // A cache hit fills the grid and dismisses the loading dialog at once. loadFolders then
        // hides the hint and empty views again until the network reply arrives and redraws the
        // list.
        loadCachedFolders();
        loadFolders();
    }

    /**
     * Entry point for subclasses; everything from view inflation to the first request happens
     * inside this call.
     */
    public void applyBackground(Drawable background){
        this.background = background;
        if (background != null) {
            setBackgroundDrawable(null);
            setBackgroundDrawable(background);
        } else {
            // Fully opaque ARGB fallback used when no drawable is given.
            setBackgroundColor(0xfff7afb2);
        }

        // Clears the shared loader's memory cache and resumes it before the adapter is built with
        // it in initView.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if(imageLoader != null){
            imageLoader.clearMemoryCache();
            imageLoader.resume();
        }

        initView();
    }

    /**
     * Only a cached reply with code 0 is shown; any other cached state is ignored, and the view
     * waits for the network.
     */
    public void loadCachedFolders(){
        FolderInfos cachedInfos = CacheFolderInfos.getCachedInfos();
        if(cachedInfos != null && cachedInfos.mCode==0){
            handleFolderInfos(cachedInfos);
        }
    }

    protected abstract void setupExtra();

    protected abstract void onSessionExpired();

    protected abstract void reloadFolders();

    public void loadFolders(){
        myPhotosLayout.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);

        if(userId == null || userId.isEmpty() || token == null || token.isEmpty())
        {
            Toast.makeText(getContext(), "未登录，获取相册列表失败", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            return;
        }

        // The reply is stored in the cache before handleFolderInfos prepends the placeholder. A
        // null reply is not cached but is still passed on and reported as a network failure.
        AlbumRequest.getFolderListAsync(userId, token, handler, new RequestCallback<FolderInfos>(){
            @Override
            public void callback(FolderInfos folderInfos) {
                handleResponse(folderInfos);
            }

            protected void handleResponse(FolderInfos new_folderInfos)
            {
                // Only a non-null reply is cached; a null reply is handled as a network failure.
                if(new_folderInfos != null)
                {
                    CacheFolderInfos.setCachedInfos(new_folderInfos);
                }

                handleFolderInfos(new_folderInfos);
            }
        });
    }
}
