package cn.garmevio.jane.pagepuzzle.video.cutphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;

/**
 * The pictures of a picture video in the cut screen, as a row of thumbnails followed by an add
 * item (so one picture gives a count of 2). Tapping a thumbnail selects it for editing; the add
 * item picks more pictures. The adapter keeps each picture's edit (turn, matrices, fit) and
 * renders the edited pictures to files for the preview and the output.
 */
public class CutListAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ImageCutInfo imageBean, boolean isReset);
    }

    public interface CallPreviewOnClistener {
        void onCallPreview();
    }

    public interface AddCameraInfoCallback {
        void onAddCameraInfo(List<CameraInfo> cameraInfoList);
    }

    private static final int TYPE_PICTURE = 0;
    private static final int TYPE_ADD = 1;
    private static final int PICKER_MODE = 16730372;

    private final Context context;
    private List<ImageCutInfo> list = new ArrayList<>();
    private final ImageCutInfo addItem = new ImageCutInfo();
    private int selectedPosition = -1;
    private int dragPosition = -1;
    private OnItemClickListener itemClickListener;
    private CallRecycleViewDealActionListener actionListener;
    private CallPreviewOnClistener previewListener;
    private AddCameraInfoCallback addCameraInfoCallback;

    public CutListAdapterV2(Context context, String[] paths) {
        this.context = context;
        addItem.setLocked(true);
        if (paths != null) {
            for (String path : paths) {
                list.add(newInfo(path, 0));
            }
        }
        renumber();
    }

    private static ImageCutInfo newInfo(String path, float rotation) {
        ImageCutInfo info = new ImageCutInfo();
        info.setPath(path);
        info.setRotation(rotation);
        info.setTime(System.currentTimeMillis());
        return info;
    }

    private void renumber() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setCutIndex(i);
            list.get(i).setSelected(i == selectedPosition);
        }
    }

    public void setCutInfoList(List<ImageCutInfo> infos) {
        list = new ArrayList<>(infos);
        selectedPosition = -1;
        renumber();
        notifyDataSetChanged();
    }

    public List<ImageCutInfo> getCutInfoList() {
        return list;
    }

    public ImageCutInfo getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : addItem;
    }

    public String getItemInfo(long position) {
        return getItem((int) position).getPath();
    }

    public String[] getImagePaths() {
        String[] paths = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            paths[i] = list.get(i).getPath();
        }
        return paths;
    }

    public void setOnItemClickListener(OnItemClickListener listener, CallRecycleViewDealActionListener actionListener) {
        this.itemClickListener = listener;
        this.actionListener = actionListener;
    }

    public void setCallPreviewListener(CallPreviewOnClistener listener) {
        this.previewListener = listener;
    }

    public void setAddCameraInfoCallback(AddCameraInfoCallback callback) {
        this.addCameraInfoCallback = callback;
    }

    public void setDragPosition(int position) {
        this.dragPosition = position;
    }

    /**
     * Moves a picture; the selection follows the picture it was on.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition >= 0 && fromPosition < list.size() && toPosition >= 0 && toPosition < list.size()) {
            ImageCutInfo selected = selectedPosition >= 0 && selectedPosition < list.size() ? list.get(selectedPosition) : null;
            list.add(toPosition, list.remove(fromPosition));
            selectedPosition = selected != null ? list.indexOf(selected) : -1;
        }
        dragPosition = -1;
        renumber();
        notifyDataSetChanged();
    }

    /**
     * Keeps the editor's state of the picture at position.
     */
    public void saveEditInfo(float rotation, Matrix srcMatrix, Matrix tmpMatrix, int position) {
        if (position >= 0 && position < list.size()) {
            ImageCutInfo info = list.get(position);
            if (info.getRotation() != rotation) {
                // the strip's thumbnail shows the old turn: dropped, its row loads it turned again
                info.setBitmap(null);
                notifyItemChanged(position);
            }
            info.setRotation(rotation);
            info.setCutMatrix(srcMatrix);
            info.setDisplayMatrix(tmpMatrix);
        }
    }

    public void clearSelection() {
        selectedPosition = -1;
        renumber();
        notifyDataSetChanged();
        if (previewListener != null) {
            previewListener.onCallPreview();
        }
    }

    public void setSelectedOrigin() {
        setSelectedStatus(PicStatus.STATUS_ORIGINAL);
    }

    public void setSelectedAdapt() {
        setSelectedStatus(PicStatus.STATUS_ADAPTE);
    }

    private void setSelectedStatus(PicStatus status) {
        if (selectedPosition >= 0 && selectedPosition < list.size()) {
            list.get(selectedPosition).setStatus(status);
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Puts another picture in place of the selected one; its edit starts over.
     */
    public void replaceSelected(String pic, int rotation) {
        if (selectedPosition >= 0 && selectedPosition < list.size()) {
            ImageCutInfo info = newInfo(pic, rotation);
            recycleThumb(list.get(selectedPosition));
            list.set(selectedPosition, info);
            renumber();
            notifyItemChanged(selectedPosition);
        }
    }

    public void deleteSelected() {
        if (selectedPosition >= 0 && selectedPosition < list.size()) {
            recycleThumb(list.remove(selectedPosition));
            selectedPosition = -1;
            renumber();
            notifyDataSetChanged();
        }
    }

    private static void recycleThumb(ImageCutInfo info) {
        if (info.getBitmap() != null && !info.getBitmap().isRecycled()) {
            info.getBitmap().recycle();
        }
        info.setBitmap(null);
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < list.size() ? TYPE_PICTURE : TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = parent.getHeight() > 0 ? parent.getHeight() : context.getResources().getDisplayMetrics().widthPixels / 6;
        CutPhotoItem item = new CutPhotoItem(context);
        item.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        if (viewType == TYPE_ADD) {
            item.setScaleType(android.widget.ImageView.ScaleType.CENTER);
            item.setImageBitmap(drawAddIcon(size));
        }
        return new RecyclerView.ViewHolder(item) {
        };
    }

    private static Bitmap drawAddIcon(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(size / 16f);
        canvas.drawLine(size / 4f, size / 2f, size * 3 / 4f, size / 2f, paint);
        canvas.drawLine(size / 2f, size / 4f, size / 2f, size * 3 / 4f, paint);
        return bitmap;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CutPhotoItem item = (CutPhotoItem) holder.itemView;
        if (getItemViewType(position) == TYPE_ADD) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPictures();
                }
            });
            return;
        }
        ImageCutInfo info = list.get(position);
        if (info.getBitmap() == null || info.getBitmap().isRecycled()) {
            int size = Math.max(item.getLayoutParams().width, 1);
            info.setBitmap(loadTurned(info, size));
        }
        item.setImageBitmap(info.getBitmap());
        item.setFramed(position == selectedPosition);
        item.setAlpha(position == dragPosition ? 0.5f : 1f);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = actionListener != null ? actionListener.getPositionForView(v) : holder.getAdapterPosition();
                if (pos < 0 || pos >= list.size()) {
                    return;
                }
                boolean isReset = selectedPosition != -1;
                selectedPosition = pos;
                renumber();
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(list.get(pos), isReset);
                }
            }
        });
    }

    /**
     * Opens the picture picker and appends the chosen pictures.
     */
    private void addPictures() {
        PhotoPickerPage page = new PhotoPickerPage(context);
        page.setModel(PICKER_MODE);
        page.setPageBackground(null);
        page.setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextBtnClick(int mode, List<CameraInfo> infos) {
                if (infos != null) {
                    for (CameraInfo info : infos) {
                        list.add(newInfo(info.getPath(), 0));
                    }
                    renumber();
                    notifyDataSetChanged();
                }
                if (addCameraInfoCallback != null) {
                    addCameraInfoCallback.onAddCameraInfo(infos);
                }
                MainActivity.getInstance().closeActiveOverlay();
            }
        });
        MainActivity.getInstance().showOverlay(page);
    }

    private static Bitmap loadTurned(ImageCutInfo info, int size) {
        Bitmap bitmap = BmpDecode.decodeSampledBitmap(info.getPath(), size, size);
        if (bitmap != null && info.getRotation() % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(info.getRotation());
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (turned != bitmap) {
                bitmap.recycle();
            }
            bitmap = turned;
        }
        return bitmap;
    }

    public String[] createPreviewImages(Context context, int position, int width, int height) {
        return renderAll(context, "preview_" + position, width, height);
    }

    /** The six frames of the cell's render: the pictures as edited, repeated in turn, as the preview fills its six slots. */
    public String[] createOutputImages(Context context, int position, int width, int height) {
        String[] edited = renderAll(context, "output_" + position, width, height);
        String[] frames = new String[edited.length == 0 ? 0 : 6];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = edited[i % edited.length];
        }
        return frames;
    }

    /**
     * Draws each picture as edited into a width x height frame and writes it as a jpg: with the
     * editor's matrix when it was cut, else fitted in (original) or filling the frame (fit).
     */
    private String[] renderAll(Context context, String name, int width, int height) {
        File dir = new File(context.getCacheDir(), "cutphoto");
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        int size = Math.max(width, height);
        for (int i = 0; i < list.size(); i++) {
            ImageCutInfo info = list.get(i);
            Bitmap src = BmpDecode.decodeSampledBitmap(info.getPath(), size, size);
            if (src == null || width <= 0 || height <= 0) {
                continue;
            }
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawColor(Color.BLACK);
            Matrix m = new Matrix();
            m.postRotate(info.getRotation(), src.getWidth() / 2f, src.getHeight() / 2f);
            RectF bounds = new RectF(0, 0, src.getWidth(), src.getHeight());
            m.mapRect(bounds);
            if (info.isMatrixSet()) {
                // The editor's matrix as the user left it, on the turned picture as the editor shows it.
                m.postTranslate(-bounds.left, -bounds.top);
                m.postConcat(info.getDisplayMatrix());
            } else {
                float sx = width / bounds.width(), sy = height / bounds.height();
                float scale = info.getStatus() == PicStatus.STATUS_ORIGINAL ? Math.min(sx, sy) : Math.max(sx, sy);
                m.postTranslate(-bounds.centerX(), -bounds.centerY());
                m.postScale(scale, scale);
                m.postTranslate(width / 2f, height / 2f);
            }
            canvas.drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
            src.recycle();
            File file = new File(dir, name + "_" + i + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                paths.add(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            out.recycle();
        }
        return paths.toArray(new String[0]);
    }
}
