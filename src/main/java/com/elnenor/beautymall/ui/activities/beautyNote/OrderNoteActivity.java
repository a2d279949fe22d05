/*
 * Shows the order's beauty-note items in a vertical list and lets the user attach up to three
 * photos to each item and submit a note for it. Notes are fetched through NoteApiClient by package
 * id. BeautyNoteUploader is a singleton that receives this activity's dialog, photo map and order
 * id; it performs submissions and reports back, and the list then reloads. photosByPosition is
 * shared by the picker result, the delete callback and the uploader, and each change to it is
 * pushed to the adapter through syncPhotoLists. Two layout listeners measure the gap below the
 * visible window frame: one moves a second toolbar into view when the window shifts, and the other
 * only logs.
 */
package com.elnenor.beautymall.ui.activities.beautyNote;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.myorder.OrderNoteAdapter;
import com.elnenor.beautymall.bean.myorder.OrderBeautyNote;
import com.elnenor.beautymall.manager.beautynote.BeautyNoteUploader;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.order.NoteApiClient;
import com.werb.pickphotoview.activity.PickPhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class OrderNoteActivity extends BeautyMallBaseActivity implements View.OnClickListener, BaseAdapter.OnCountChangeListener {
    private static final String TAG = OrderNoteActivity.class.getSimpleName();
    private TextView titleText;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private OrderNoteAdapter noteAdapter;
    private List<OrderBeautyNote.DataBean> noteItems;
    /**
     * Photo paths keyed by list position. fillEmptyPhotoLists puts an empty list for each item
     * whose id is null, and the submit, delete and picker paths read the list for a position
     * directly, expecting one to be there.
     */
    private Map<Integer ,List<String>> photosByPosition;
    /**
     * Both stay 0 when the launch intent lacks the order id extra, and packageId is read only when
     * that extra is present.
     */
    private long orderId, packageId;
    private RelativeLayout fakeToolbar;
    /**
     * Position whose photos are being picked; it is set when the picker opens and read in
     * onActivityResult to choose which list receives the paths.
     */
    private int selectedPosition;
    @Override
    protected void initView() {

        setActivityContentView(R.layout.activity_order_note);
        titleText = (TextView) findViewById(R.id.txt_mall_toolbar_title);
        backButton = (ImageView) findViewById(R.id.img_mall_toolbar_back);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_order_beauty_note);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        noteAdapter = new OrderNoteAdapter(this, null);
        recyclerView.setAdapter(noteAdapter);

        // initData uses orderId and titleText, and both are assigned in this method.
        readIntentExtras();
        initFakeToolbar();
    }

    /**
     * Adds a layout listener that, on each pass, measures the gap between the root view height and
     * the bottom of the visible frame, and shows or hides the second toolbar from that gap.
     */
    private void initFakeToolbar() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int[] location;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                final int keypadHeight = screenHeight - r.bottom;
                // The second toolbar is looked up once, on the first layout pass, and given the
                // same title and a back action that exits through exitFinish.
                if (fakeToolbar == null) {
                    fakeToolbar = (RelativeLayout) findViewById(R.id.faker_toobar);
                    TextView titleText = (TextView) fakeToolbar.findViewById(R.id.txt_mall_toolbar_title);
                    titleText.setText(R.string.bm_string_order_beauty_note);
                    ImageView backImageView = (ImageView) fakeToolbar.findViewById(R.id.img_mall_toolbar_back);
                    backImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitFinish();
                        }
                    });
                }
                location = new int[2];

                  // Posting defers reading the decor view's window location until the current
                  // layout pass is done. For example, with a gap of 700 and the decor at y = -300,
                  // the toolbar gets a top margin of 300 and is made visible.
                  getWindow().getDecorView().post(new Runnable() {
                      @Override
                      public void run() {
                          OrderNoteActivity.this.getWindow().getDecorView().getLocationInWindow(location);
                          //若实际位置不是[0,0]，说明anchor视图移动了
                          if (keypadHeight > 100 && location[1] != 0) {
                              RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) fakeToolbar.getLayoutParams();
                              tempLayoutParams.setMargins(0, Math.abs(location[1]), 0, 0);
                              fakeToolbar.setLayoutParams(tempLayoutParams);
                              if (fakeToolbar.getVisibility() == View.GONE) {
                                  fakeToolbar.setVisibility(View.VISIBLE);
                              }
                          }
                      }
                  });
                // A gap of exactly 100 neither shows nor hides the toolbar. Hiding happens at
                // once, while showing waits for the posted check.
                if (keypadHeight < 100 && fakeToolbar.getVisibility() == View.VISIBLE)
                    fakeToolbar.setVisibility(View.GONE);
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("orderIdToNote")) {
            orderId = intent.getLongExtra("orderIdToNote", 0);
            packageId = intent.getLongExtra("packageid_to_note", 0);
        } else {
            exitFinish();
        }
    }

    @Override
    protected void initData() {
        photosByPosition = new HashMap<>();
        titleText.setText(R.string.bm_string_order_beauty_note);
        noteItems = new ArrayList<>();
        // The uploader keeps these references, so the same map instance has to stay in use for the
        // activity's life; exitFinish releases them.
        BeautyNoteUploader.getInstance().init(this, mWaitAnimDialog, photosByPosition, orderId);
        showWaitingDialog();
        loadOrderNotes();
    }

    /**
     * Only a result with HTTP 200 and body code 200 replaces the list. Otherwise a full-page error
     * is shown when nothing is listed yet, and a lighter one when older items are still visible;
     * network errors follow the same split.
     */
    private void loadOrderNotes() {
        NoteApiClient.getInstance().requestOrderBeautyNote(packageId, new NoteApiClient.NoteCallback<OrderBeautyNote>() {
            @Override
            public void onSuccess(Call<OrderBeautyNote> call, Response<OrderBeautyNote> response) {
                removeDialog();
                if (response.code() == 200 && response.body().getCode() == 200) {
                    showHttpResult(HttpResult.SUCCESSED);

                    OrderBeautyNote orderBeautyNote = response.body();
                    noteItems = orderBeautyNote.getData();
                    noteAdapter.replaceData(noteItems);
                    BeautyNoteUploader.getInstance().setOrderItems(noteItems);
                    // put replaces any existing list. After a reload, such as the one that follows
                    // a successful submit, photos picked for items still without an id are
                    // therefore reset to empty before syncPhotoLists pushes them to the adapter.
                    fillEmptyPhotoLists(noteItems);
                    syncPhotoLists();
                } else {
                    if (noteAdapter.getItemCount() == 0) {
                        showHttpResult(HttpResult.LOADINGFAILED);
                    } else {
                        showHttpResult(HttpResult.LOADINGFAILEDTOAST);
                    }
                }
            }

            @Override
            public void onError(Call<OrderBeautyNote> call, Throwable throwable) {
                removeDialog();
                if (noteAdapter.getItemCount() == 0) {
                    showHttpResult(HttpResult.NOINTERNET);
                } else {
                    showHttpResult(HttpResult.NONINTERNETMOVETOAST);
                }
            }
        });
    }

    /**
     * Pushes every stored photo list to the adapter by position, so the adapter matches the map
     * after each add, delete or reload.
     */
    private void syncPhotoLists() {
        for (Map.Entry<Integer, List<String>> integerListEntry : photosByPosition.entrySet()) {
            Integer position = integerListEntry.getKey();
            updateAdapterPhotos(integerListEntry.getValue(), position.intValue());
        }
    }

    private void fillEmptyPhotoLists(List<OrderBeautyNote.DataBean> noteItems) {
        for (int i = 0; i < noteItems.size(); i++) {
            if (noteItems.get(i).getId() == null){
                photosByPosition.put(i,new ArrayList<String>());
            }
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        noteAdapter.setCountListener(this);
        noteAdapter.setLongClickListener(new OrderNoteAdapter.OnNoteSubmitListener() {
            @Override
            public void onNoteSubmit(View view, int position, String content, long oderId, long goodsId) {
                if (!ClickUtils.isValidClick())return;

                // With photos attached, submission goes to the uploader's submit along with the
                // position. Without any photos, the waiting dialog is shown here and createNote is
                // called with null in place of the image arguments.
                if (photosByPosition.get(position).size() > 0) {
                    BeautyNoteUploader.getInstance().submit(position, content,oderId, goodsId);
                } else {
                    showWaitingDialog();
                    BeautyNoteUploader.getInstance().createNote(null,position,null, content,oderId,goodsId);
                }

            }
        });
        noteAdapter.setClickListener(new OrderNoteAdapter.OnImageDeleteListener() {
                    @Override
                    public void onImageDelete(int position, int imgPosition) {
                        List<String> pathList = photosByPosition.get(position);
                        // The bounds check ignores a delete index past the end of the list, for
                        // example index 2 on a list holding two paths.
                        if (pathList.size() > imgPosition) {
                            pathList.remove(imgPosition);
                            syncPhotoLists();
                        }
                    }
                }
        );


        BeautyNoteUploader.getInstance().setCallback(new BeautyNoteUploader.NoteSubmitCallback() {
            @Override
            public void onSuccess(String msg) {
                if (!TextUtils.isEmpty(msg)){
                    ToastUtils2.showToast(getApplication(),msg);
                }
                // A successful submit reloads the notes, which also refreshes the uploader's item
                // list and the empty photo lists; a failure changes nothing here.
                loadOrderNotes();
            }

            @Override
            public void onFailure() {
            }
        });

        // This listener computes the same gap as the one in initFakeToolbar but only logs it.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                Log.i(TAG, "onGlobalLayout: " + keypadHeight);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_mall_toolbar_back) {
            exitFinish();
        }
    }

    /**
     * Every exit path on this screen goes through here: toolbar back, second-toolbar back, system
     * back and a missing order id. The uploader singleton set up in initData is therefore released
     * each time.
     */
    @Override
    public void exitFinish() {
        super.exitFinish();
        BeautyNoteUploader.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        exitFinish();
    }

    @Override
    public void onCountChanged(int position, int viewType) {
        // For view type 0 the picker is limited to the free slots. With one photo stored it allows
        // two more, and with three stored it is not opened.
        if (viewType == 0) {
            int photoCount = photosByPosition.get(position).size();
            // at most three photos per note
            if (photoCount < 3) {
                new PickPhotoView.Builder(this).setPickPhotoSize(3 - photoCount).setShowCamera(true).setSpanCount(4).setShowGif(false).start();
                // Stored after start() returns. The result arrives later in onActivityResult,
                // which appends to this position's list.
                selectedPosition = position;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked paths are appended to the list for selectedPosition. The adapter is resynced even
        // when the returned list is null.
        if (requestCode == 21793 && data != null) {
            List<String> selectPhotoList = (List<String>) data.getSerializableExtra("intent_img_list_select");
            if (selectPhotoList != null){
                photosByPosition.get(selectedPosition).addAll(selectPhotoList);
            }
            syncPhotoLists();
            Log.i("今晚打老虎", "onActivityResult: " + selectPhotoList);
        }
    }

    private void updateAdapterPhotos(List<String> strings, int position) {
        noteAdapter.setItemImages(strings, position);
    }
}
