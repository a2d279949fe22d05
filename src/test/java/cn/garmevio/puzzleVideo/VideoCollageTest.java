package cn.garmevio.puzzleVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.garmevio.config.Configure;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.Start;
import cn.garmevio.jane.constant.DirConstant;
import cn.garmevio.jane.page.intro.IntroPage;
import cn.garmevio.jane.pagepuzzle.PuzzlesPage;
import cn.garmevio.jane.pagepuzzle.info.PuzzleImgaeInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleInfo;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.CutImageView;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.DragListView;
import cn.garmevio.jane.pagepuzzle.view.PuzzleToolBar;
import cn.garmevio.jane.util.SaveType;
import cn.garmevio.puzzleVideo.clipVideo.Gl.GlVdieoView;
import cn.garmevio.puzzleVideo.info.FrameInfo;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.openGl.PPhotoSurfaceView;
import cn.garmevio.puzzleVideo.openGl.PVideoSurfaceView;
import cn.garmevio.puzzleVideo.openGl.filter.FilterEditPage;
import cn.garmevio.puzzleVideo.utils.MixVideoHelper;
import cn.garmevio.savepage.SavePage;

/**
 * The video collage from the home page: pick and trim, music, filter, preview and export up to the
 * renderer (the GL and encoder part needs a device), and the save page of a finished file. The
 * phone's part is supplied: its media store lists the clips and photos of its camera folder, and
 * its decoders and player report each clip's facts (Robolectric's media shadows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoCollageTest {
    /**
     * The phone's camera folder. The app reads the media store once a process, so every test of
     * this class (one JVM) keeps the same clips and photos there: a.mp4, b.mp4, p0.jpg, p1.jpg.
     */
    private static final File CAMERA = new File("target/phone/DCIM/Camera").getAbsoluteFile();
    private static final String[] MEDIA = {"a.mp4", "b.mp4", "p0.jpg", "p1.jpg"};
    private static int seconds;

    /** The phone's media store: lists the clips and photos in its camera folder. */
    public static class PhoneMediaStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean videos = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "title", "artist", "album", "bucket_display_name",
                    "mime_type", "duration", "_size", "date_modified", "orientation", "is_music", "album_id"});
            for (String name : MEDIA) {
                File f = new File(CAMERA, name);
                if (videos == f.getName().endsWith(".mp4") && !uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                    c.addRow(new Object[]{c.getCount() + 1, f.getPath(), f.getName(), null, "Camera", "Camera",
                            videos ? "video/mp4" : "image/jpeg", seconds * 1000, f.length(), 1, 0, 0, 0});
                }
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity app;

    /** A clip lasting {@code seconds}, with what a phone's decoders report of it (an AAC sound track). */
    private static void clip(File file) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("template/video/VideoTemplate39820/sc.mp4");
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        for (int s = 0; s <= seconds; s++) {
            Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(40 * s % 256, 90, 160));
            ShadowMediaMetadataRetriever.addFrame(source, s * 1000000L, frame);
        }
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3});
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[]{0x21, 0x10, 5, 0x40, 0x20, 7});
    }

    /** A photo of one colour in the camera folder, with a white band along its top. */
    private static void photo(String name, int color) throws Exception {
        File file = new File(CAMERA, name);
        Bitmap bmp = Bitmap.createBitmap(96, 128, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bmp);
        canvas.clipRect(0, 8, 96, 128);
        canvas.drawColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Starts the app on a phone holding two clips of {@code clipSeconds} and two photos, then home,
     * template button, Video, the video template, picks the given items of the picker's grid
     * (1, 2 the clips, 3, 4 the photos), Next.
     */
    private void openVideoTemplate(int clipSeconds, int... picks) throws Exception {
        seconds = clipSeconds;
        CAMERA.mkdirs();
        clip(new File(CAMERA, "a.mp4"));
        clip(new File(CAMERA, "b.mp4"));
        photo("p0.jpg", Color.rgb(220, 120, 60));
        photo("p1.jpg", Color.rgb(60, 120, 220));
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        // The phone's player plays each clip and track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        Start.launch(3000);
        app = (MainActivity) Start.launch(3000);
        app.findViewById(R.id.main_page_bottom_template).performClick();
        idle(10);
        click("Video");
        ViewPager pager = find(root(), ViewPager.class);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).findViewById(R.id.image).performClick();
            }
        }
        idle(10);
        GridView grid = find(root(), GridView.class);
        for (int i : picks) {
            grid.getChildAt(i).performClick();
            idle(2);
        }
        click("Next");
        work();
    }

    /** Opens the collage of two 8-second clips (no trimming needed) and closes its intro. */
    private void openCollage() throws Exception {
        openVideoTemplate(8, 1, 2);
        closeIntro();
    }

    /** The collage's intro shows on its first opening. */
    private void closeIntro() {
        if (app.getActivePage() instanceof IntroPage) {
            clickable((View) app.getActivePage()).performClick();
            idle(5);
        }
    }

    @Test
    public void pickAndTrimOpensTheVideoCollage() throws Exception {
        openVideoTemplate(15, 1, 2);
        // The trim page: on a phone its GL surface comes and brings the page's controls.
        GlVdieoView video = app.findViewById(R.id.video_pvw_center_video);
        video.onSurfaceCreated(null, null);
        idle(10);
        find(root(), RecyclerView.class).smoothScrollBy(300, 0);
        idle(20);
        ((ViewGroup) app.findViewById(R.id.video_pvw_clip_title)).getChildAt(2).performClick();
        work();
        // The collage opens (under the video collage's own intro), the first clip starting later.
        closeIntro();
        assertTrue(String.valueOf(app.getActivePage()), app.getActivePage() instanceof PuzzlesPage);
        assertTrue(!Configure.isHelpFlagMissing("intropage_puzzlesVideopage_1.0") && Configure.isHelpFlagMissing("intropage_puzzlespage_1.0"));
        UserVideoInfo first = (UserVideoInfo) ((PuzzleInfo) app.getPageArgs(6)[0]).getPuzzleDatas().get(0).getRotationImg()[0];
        assertTrue("clip start " + first.clipStartPos, first.clipStartPos > 0 && first.clipStartPos <= 5000);
    }

    @Test
    public void mixWithChosenMusicHoldsTheClipSound() throws Exception {
        openCollage();
        click("音乐");
        click("Empty");
        click("Silence");
        app.onBackPressed();
        idle(5);
        // The first clip's own sound on, then the preview mixes the audio.
        ((ViewGroup) find(root(), PuzzleToolBar.class).getChildAt(0)).getChildAt(3).performClick();
        click("预览");
        work();
        // The mixed track: the clip's AAC as ADTS frames, repeated to the collage's 10 seconds.
        File mix = new File(DirConstant.sdRootDir + DirConstant.puzzleMixMusicDir, "mix.aac");
        byte[] head = new byte[2];
        try (InputStream in = new FileInputStream(mix)) {
            assertEquals(2, in.read(head));
        }
        assertTrue((head[0] & 0xFF) == 0xFF && (head[1] & 0xF6) == 0xF0);
        assertTrue(mix.length() + " bytes", mix.length() >= 431 * 13);
    }

    @Test
    public void defaultMusicLeavesNoEmptyTrack() throws Exception {
        openCollage();
        click("预览");
        work();
        // The default music is an MP3, which the audio stand-in can't make AAC: it goes on as itself.
        File mix = new File(DirConstant.sdRootDir + DirConstant.puzzleMixMusicDir, "mix.aac");
        assertFalse(mix.length() + " bytes", mix.exists() && mix.length() == 0);
    }

    @Test
    public void chosenFilterStartsAtFullStrength() throws Exception {
        openCollage();
        ((ViewGroup) ((ViewGroup) find(root(), PuzzleToolBar.class).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        idle(10);
        click("Warm");
        Thread.sleep(1100);
        click("Warm");
        // A second tap on the chosen filter shows its strength.
        assertEquals(100, find(root(), SeekBar.class).getProgress());
    }

    @Test
    public void filterOpensOnAClipWhoseCoverIsGone() throws Exception {
        openCollage();
        for (Object clip : ((PuzzleInfo) app.getPageArgs(6)[0]).getPuzzleDatas().get(0).getRotationImg()) {
            assertTrue(new File(((UserVideoInfo) clip).pic).delete());
        }
        ((ViewGroup) ((ViewGroup) find(root(), PuzzleToolBar.class).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        idle(10);
        assertTrue(String.valueOf(app.getActivePage()), app.getActivePage() instanceof FilterEditPage);
    }

    @Test
    public void previewReachesTheRenderer() throws Exception {
        openCollage();
        click("预览");
        work();
        assertTrue(String.valueOf(app.getActivePage()), app.getActivePage() instanceof PreviewVideoPage);
        assertNotNull(find(root(), PVideoSurfaceView.class));
    }

    @Test
    public void exportRendersThePhotosOfTheCollageFirst() throws Exception {
        openVideoTemplate(8, 1, 3, 4);
        closeIntro();
        app.findViewById(101).performClick();
        idle(10);
        app.findViewById(R.id.save_this_locality).performClick();
        work();
        // The photos' cell is rendered to a clip first, from six frames of its picture's size.
        assertTrue(String.valueOf(app.getActivePage()), app.getActivePage() instanceof PreviewPhotoPage);
        assertNotNull(find(root(), PPhotoSurfaceView.class));
        PuzzleImgaeInfo cell = ((PuzzleInfo) app.getPageArgs(6)[0]).getPuzzleDatas().get(0).getTemplateInfo().getPuzzleImgaeInfos()[1];
        UserVideoInfo photos = (UserVideoInfo) cell.getRotationImg();
        assertTrue(photos.picMixVideo && photos.tmpImgs.size() == 6);
        assertTrue(photos.srcVideoWidth + "x" + photos.srcVideoHeight, photos.srcVideoWidth > 0 && photos.srcVideoHeight > 0);
        // Its animation draws both photos in turn.
        Set<Boolean> reddish = new HashSet<>();
        for (List<FrameInfo> row : MixVideoHelper.readFrameInfos(app.getAssets(), photos.jsonPath)) {
            for (int i = 0; i < row.size(); i++) {
                if (row.get(i).getVertexPots() != null && row.get(i).getIntAlpha() > 0) {
                    Bitmap frame = BitmapFactory.decodeFile(photos.tmpImgs.get(i));
                    assertEquals(cell.getImgRect().width() + "x" + cell.getImgRect().height(), frame.getWidth() + "x" + frame.getHeight());
                    reddish.add(Color.red(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)) > 128);
                }
            }
        }
        assertEquals(2, reddish.size());
    }

    @Test
    public void adjustedPhotosStillExport() throws Exception {
        dragFirstPhotosCrop();
        tap(((ViewGroup) app.findViewById(R.id.video_pvw_clip_title)).getChildAt(2));
        work();
        UserVideoInfo photos = (UserVideoInfo) ((PuzzleInfo) app.getPageArgs(6)[0]).getPuzzleDatas().get(0).getRotationImg()[1];
        List<String> adjusted = new ArrayList<>(photos.tmpImgs);
        // The six frames show the photos in turn: the first with its top band, the other as framed at first.
        assertEquals(6, adjusted.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(adjusted.get(i), i % 2 == 0, topIsWhite(adjusted.get(i)));
        }
        app.findViewById(101).performClick();
        idle(10);
        app.findViewById(R.id.save_this_locality).performClick();
        work();
        // The render takes the photos as adjusted, with an animation to draw.
        assertTrue(String.valueOf(app.getActivePage()), app.getActivePage() instanceof PreviewPhotoPage);
        assertEquals(adjusted, photos.tmpImgs);
        assertNotNull(photos.jsonPath, MixVideoHelper.readFrameInfos(app.getAssets(), photos.jsonPath));
    }

    @Test
    public void deletedPhotoLeavesTheOtherItsFraming() throws Exception {
        dragFirstPhotosCrop();
        // That photo deleted, then confirm.
        tap(byText(root(), "Delete"));
        tap(byText(root(), "OK"));
        tap(((ViewGroup) app.findViewById(R.id.video_pvw_clip_title)).getChildAt(2));
        work();
        UserVideoInfo photos = (UserVideoInfo) ((PuzzleInfo) app.getPageArgs(6)[0]).getPuzzleDatas().get(0).getRotationImg()[1];
        assertEquals(Arrays.asList(new File(CAMERA, "p1.jpg").getPath()), photos.imgs);
        for (String frame : photos.tmpImgs) {
            assertFalse(frame, topIsWhite(frame));
        }
    }

    @Test
    public void cropStaysWithItsPhotoAfterAReorderAndCancel() throws Exception {
        dragFirstPhotosCrop();
        // That photo held and moved one place right, then confirm: each photo keeps its own framing.
        RecyclerView strip = find(root(), DragListView.class).getRecyclerView();
        touch(strip.getChildAt(0), strip.getChildAt(0).getWidth() * 1.5f, 0, 10);
        tap(((ViewGroup) app.findViewById(R.id.video_pvw_clip_title)).getChildAt(2));
        work();
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                // Adjust again: that photo's crop dragged up, the other photo tapped, cancel; then Adjust and confirm.
                click("调整");
                work();
                strip = find(root(), DragListView.class).getRecyclerView();
                tap(strip.getChildAt(1));
                View crop = find(root(), CutImageView.class);
                touch(crop, 0, -crop.getHeight(), 0);
                tap(strip.getChildAt(0));
                tap(((ViewGroup) app.findViewById(R.id.video_pvw_clip_title)).getChildAt(0));
                click("调整");
                work();
                tap(((ViewGroup) app.findViewById(R.id.video_pvw_clip_title)).getChildAt(2));
                work();
            }
            UserVideoInfo photos = (UserVideoInfo) ((PuzzleInfo) app.getPageArgs(6)[0]).getPuzzleDatas().get(0).getRotationImg()[1];
            assertEquals(Arrays.asList(new File(CAMERA, "p1.jpg").getPath(), new File(CAMERA, "p0.jpg").getPath()), photos.imgs);
            for (int i = 0; i < 6; i++) {
                assertEquals(round + ": " + photos.tmpImgs.get(i), i % 2 == 1, topIsWhite(photos.tmpImgs.get(i)));
            }
        }
    }

    @Test
    public void phonePhotoWithAnExifTurnShowsUpright() throws Exception {
        openVideoTemplate(8, 1, 3);
        closeIntro();
        // The phone's p1.jpg: stored 640x480 on its side (its top half on the left), EXIF orientation 6.
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bmp);
        canvas.clipRect(320, 0, 640, 480);
        canvas.drawColor(Color.rgb(60, 120, 220));
        try (OutputStream out = new FileOutputStream(new File(CAMERA, "p1.jpg"))) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(new File(CAMERA, "p1.jpg").getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Adjust: "+" adds it, and Replace puts it in place of the first photo; confirm.
        click("调整");
        work();
        RecyclerView strip = find(root(), DragListView.class).getRecyclerView();
        tap(strip.getChildAt(1));
        tap(find(root(), GridView.class).getChildAt(1));
        tap(strip.getChildAt(0));
        tap(byText(root(), "Replace"));
        tap(find(root(), GridView.class).getChildAt(1));
        assertTrue(isUpright(((BitmapDrawable) ((ImageView) strip.getChildAt(0)).getDrawable()).getBitmap()));
        tap(((ViewGroup) app.findViewById(R.id.video_pvw_clip_title)).getChildAt(2));
        work();
        UserVideoInfo photos = (UserVideoInfo) ((PuzzleInfo) app.getPageArgs(6)[0]).getPuzzleDatas().get(0).getRotationImg()[1];
        assertEquals(2, photos.imgs.size());
        for (String frame : photos.tmpImgs) {
            assertTrue(frame, isUpright(BitmapFactory.decodeFile(frame)));
        }
    }

    @Test
    public void rotatedPhotoShowsTurnedInTheStrip() throws Exception {
        openVideoTemplate(8, 1, 3, 4);
        closeIntro();
        // Adjust: the first photo turned; the strip shows the turn at once.
        click("调整");
        work();
        RecyclerView strip = find(root(), DragListView.class).getRecyclerView();
        tap(strip.getChildAt(0));
        tap(byText(root(), "Rotate"));
        // Its thumbnail shows the photo turned a quarter right: its white band down the right side.
        Bitmap thumb = ((BitmapDrawable) ((ImageView) strip.getChildAt(0)).getDrawable()).getBitmap();
        int right = thumb.getPixel(thumb.getWidth() - 2, thumb.getHeight() / 2);
        assertTrue(Integer.toHexString(right), !isUpright(thumb) && Color.red(right) > 200 && Color.blue(right) > 200);
    }

    /** Whether a picture shows the photo upright: white at the middle of its top, not at the middle of its bottom. */
    private static boolean isUpright(Bitmap bmp) {
        int top = bmp.getPixel(bmp.getWidth() / 2, 1), bottom = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() - 2);
        return Color.blue(top) > 200 && Color.red(top) > 200 && Color.red(bottom) < 120;
    }

    /** Adjust on the photos' cell, the first photo of its strip, its crop dragged down to the photo's top. */
    private void dragFirstPhotosCrop() throws Exception {
        openVideoTemplate(8, 1, 3, 4);
        closeIntro();
        click("调整");
        work();
        tap(find(root(), DragListView.class).getRecyclerView().getChildAt(0));
        View crop = find(root(), CutImageView.class);
        touch(crop, 0, crop.getHeight(), 0);
    }

    /** Whether the middle of a frame's top row shows a photo's white band. */
    private static boolean topIsWhite(String frame) {
        Bitmap bmp = BitmapFactory.decodeFile(frame);
        int pixel = bmp.getPixel(bmp.getWidth() / 2, 1);
        return Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
    }

    @Test
    public void failedMixLetsTheSavePageGo() throws Exception {
        openCollage();
        // The template's mask clip is gone from the phone: the mix refuses its parameters.
        File mask = new File(TemplateManager.getTemplateById("39820").getStyleJsonPath(), "mask.mp4");
        File moved = new File(mask.getPath() + ".gone");
        assertTrue(mask.renameTo(moved));
        try {
            app.findViewById(101).performClick();
            idle(10);
            app.findViewById(R.id.save_this_locality).performClick();
            work();
        } finally {
            moved.renameTo(mask);
        }
        assertTrue(String.valueOf(app.getActivePage()), app.getActivePage() instanceof PuzzlesPage);
        assertEquals(app.getString(R.string.toast_params_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savePageShowsTheFinishedVideo() throws Exception {
        openCollage();
        // The device's encoder has written the collage's video.
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/JaneVideo_1.mp4");
        video.getParentFile().mkdirs();
        clip(video);
        app.onSaveFinished(SaveType.Signal.VIDEO, video.getPath(), (PuzzleInfo) app.getPageArgs(6)[0]);
        idle(10);
        assertTrue(String.valueOf(app.getActivePage()), app.getActivePage() instanceof SavePage);
        // It shows the video's first frame as its cover.
        int pixel = cover(root()).getPixel(100, 50);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) < 24 && Math.abs(Color.green(pixel) - 90) < 24 && Math.abs(Color.blue(pixel) - 160) < 24);
    }

    /** The picture shown widest on the page. */
    private static Bitmap cover(View v) {
        Bitmap best = null;
        if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            best = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Bitmap b = cover(((ViewGroup) v).getChildAt(i));
                if (b != null && (best == null || b.getWidth() > best.getWidth())) best = b;
            }
        }
        return best;
    }

    private View root() {
        return app.getWindow().getDecorView();
    }

    /** Taps the control labelled {@code text}. */
    private void click(String text) {
        View label = byText(root(), text);
        assertNotNull(text, label);
        for (View v = label; v != null; v = (View) v.getParent()) {
            View target = clickable(v);
            if (target != null) {
                target.performClick();
                idle(10);
                return;
            }
        }
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners() && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger's tap on the middle of v: the page's own touch handling decides which view gets it. */
    private void tap(View v) {
        touch(v, 0, 0, 0);
    }

    /** A finger put down on the middle of v, held for {@code hold} tenths of a second, moved by (dx, dy) in ten steps, and lifted. */
    private void touch(View v, float dx, float dy, int hold) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis(), h = hold * 100L;
        root().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(hold);
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            root().dispatchTouchEvent(MotionEvent.obtain(t, t + h + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        root().dispatchTouchEvent(MotionEvent.obtain(t, t + h + 250, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(10);
    }

    private static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the app's worker threads and the main looper run for three seconds. */
    private static void work() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            idle(1);
            Thread.sleep(100);
        }
    }
}
