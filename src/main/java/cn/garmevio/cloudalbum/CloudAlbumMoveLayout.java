/*
 * Screen for choosing a destination album for a set of photos. setup stores the current folder id,
 * the photo ids and the copy flag, then initViews inflates the layout, wires the cancel button,
 * starts loadFolders and calls onViewsReady. The folder list is shown without the folder whose id
 * equals targetFolderId. Tapping a row sends one move request with the joined photo ids, and its
 * result drives the static selection flags of CloudAlbumInnerLayout and the abstract callbacks.
 * Every failure path ends in onRequestDone, while success calls only onMoveSuccess.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.widget.PressedButton;

import java.util.List;

public abstract class CloudAlbumMoveLayout  extends RelativeLayout
{
    protected String token;
    protected String userId;

    private List<String> photoIds;

    Handler handler;

    Context context;

    ListView folderList;

    private LinearLayout contentLayout;

    private PressedButton leftButton;
    private PressedButton rightButton;

    String targetFolderId;
    /**
     * Photo ids joined by loadFolders, each followed by a comma, so ["a", "b"] becomes "a,b," with
     * a trailing comma. It starts empty and is only appended to.
     */
    String selectedIds = "";

    /**
     * Chooses which pair of selection flags is set on CloudAlbumInnerLayout after a successful
     * request.
     */
    protected boolean copyMode= false;

    private TextView titleText;

    public CloudAlbumMoveLayout(Context context){
        super(context);

        this.context = context;

        handler = new Handler();
    }

    /**
     * Must run after setup has filled targetFolderId and photoIds, since loadFolders reads both.
     * onViewsReady runs right after the request starts, before the folder list arrives.
     */
    private void initViews(){
        contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(CloudAlbumConfig.layoutId2C, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, params);

        leftButton = (PressedButton) contentLayout.findViewById(CloudAlbumConfig.viewIdAB);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });
        rightButton = (PressedButton) contentLayout.findViewById(CloudAlbumConfig.viewIdCB);
        rightButton.setVisibility(GONE);

        titleText = (TextView) contentLayout.findViewById(CloudAlbumConfig.viewIdCF);
        titleText.setText("移动相片至相册");

        folderList = (ListView)contentLayout.findViewById(CloudAlbumConfig.viewIdAA);
        loadFolders();

        onViewsReady();
    }

    private void loadFolders(){
        // Copied into finals so the anonymous callbacks can use them; userId and token must
        // therefore be set before setup, because later changes do not reach these requests.
        final String userId = this.userId;
        final String token = this.token;

        // A null photoIds leaves selectedIds as the empty string.
        if(photoIds != null){
            for (int i =0; i< photoIds.size(); i++){
                selectedIds += photoIds.get(i) + ",";
            }
        }

        AlbumRequest.getFolderListAsync(userId, token, new Handler(), new RequestCallback<FolderInfos>() {
            public void handleFolders(final FolderInfos folderInfos) {
                if(folderInfos != null)
                {
                    if(folderInfos.mCode == 0)
                    {
                        // Drops the folder whose id equals targetFolderId so it cannot be picked
                        // as the destination. targetFolderId must be non-null, because equals is
                        // called on it.
                        for(int i = 0; i< folderInfos.mFolderInfos.size(); i++){
                            if(targetFolderId.equals(folderInfos.mFolderInfos.get(i).mFolderId)){
                                folderInfos.mFolderInfos.remove(folderInfos.mFolderInfos.get(i));
                            }
                        }

                        // The adapter and the click handler share the same filtered list, so the
                        // clicked position i maps directly to the folder whose id is sent.
                        FolderNameAdapter folderNameAdapter = new FolderNameAdapter(context, folderInfos.mFolderInfos);
                        folderList.setAdapter(folderNameAdapter);
                        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                String folerId = folderInfos.mFolderInfos.get(i).mFolderId;
                                // targetFolderId goes in as the first folder argument and the
                                // tapped folder's id as the second, together with the joined photo
                                // ids and the constructor's handler.
                                AlbumRequest.movePhotosAsync(userId, token, targetFolderId, folerId, selectedIds, handler, new RequestCallback<BaseResponseInfo>() {
                                    @Override
                                    public void callback(BaseResponseInfo baseResponseInfo) {
                                        handleMoveResult(baseResponseInfo);
                                    }

                                    public void handleMoveResult(BaseResponseInfo baseResponseInfo) {
                                        if(baseResponseInfo != null){
                                            if(baseResponseInfo.mCode == 0)
                                            {
                                                // In copy mode a success sets isSelectAll true and
                                                // isSelecting false; otherwise it sets the reverse.
                                                // Both paths call onMoveSuccess and not
                                                // onRequestDone.
                                                if(copyMode){
                                                    CloudAlbumInnerLayout.isSelectAll = true;
                                                    CloudAlbumInnerLayout.isSelecting = false;
                                                    onMoveSuccess();
                                                }else{
                                                    CloudAlbumInnerLayout.isSelectAll = false;
                                                    CloudAlbumInnerLayout.isSelecting = true;
                                                    onMoveSuccess();
                                                }
                                            }else if(baseResponseInfo.mCode == 205){
                                                onSessionExpired();
                                                onRequestDone();
                                            }else{
                                                Toast.makeText(context, "移动失败,请重新操作", Toast.LENGTH_LONG).show();

                                                onRequestDone();
                                            }
                                        }else{
                                            Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();

                                            onRequestDone();
                                        }

                                    }

                                });

                            }
                        });
                    }else if(folderInfos.mCode == 205){
                        onSessionExpired();

                        onRequestDone();
                    }else{
                        Toast.makeText(getContext(), "数据解析失败,请重新进入云相册", Toast.LENGTH_LONG).show();

                        onRequestDone();
                    }
                }else{
                    Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();

                    onRequestDone();
                }

            }

            @Override
            public void callback(FolderInfos folderInfos) {
                handleFolders(folderInfos);
            }
        });
    }

    protected abstract void onViewsReady();

    /**
     * Stores all three values before initViews, since the folder request starts inside it. A null
     * background gives the opaque pink fallback colour.
     */
    public void setup(Drawable background,String targetFolderId,List<String> photoIds,boolean _copyMode){
        if(background!=null){
            setBackgroundDrawable(background);
        }else{
            this.setBackgroundColor(0xfff7afb2);
        }

        this.targetFolderId = targetFolderId;
        this.photoIds = photoIds;
        this.copyMode = _copyMode;

        initViews();
    }

    protected abstract void onRequestDone();

    protected abstract void onMoveSuccess();

    protected abstract void onSessionExpired();

    protected abstract void onCancel();
}
