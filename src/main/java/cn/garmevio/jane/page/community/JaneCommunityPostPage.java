/*
 * Shows an overlay page that posts a saved file to the community as soon as it is built. launch
 * packs the file path, post type, user words and tags into a Bundle. initParams validates and
 * reads them, and the constructor calls submitPost with extra JSON built from the template preview
 * that JaneCommunityGlobalHub.prepareSave stored. When the layout reports completion through
 * onArgs, the overlay closes and the hub's enabled flag is set from the callback arguments. The
 * save type, path and puzzle info that prepareSave left in the hub are then handed to
 * MainActivity.onSaveFinished, so prepareSave must run before launch for those values to be
 * present.
 */
package cn.garmevio.jane.page.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.util.SaveType;
import cn.garmevio.pageframework.PageActivity;

import com.blankj.utilcode.util.FileUtils;
import com.velrivex.framework.ICallback;
import com.velrivex.framework.OnOutSiteLoginListener;
import com.garnefen.circle.CommunityLayout;

@SuppressLint("ViewConstructor")
public class JaneCommunityPostPage extends JaneCommunityBasePage {

    private static final String keyFilePath = "JaneCommunityPostPage.file_path";

    private static final String keyType = "JaneCommunityPostPage.type";

    private static final String keyTimelineUserWords = "JaneCommunityPostPage.timeline_user_words";

    private static final String keyTimelineTags = "JaneCommunityPostPage.timeline_tags";

    private int postType;

    private String filePath;

    private String timelineUserWords;

    private String timelineTags;

    /**
     * Every argument goes into the bundle as given, so null words or tags are read back as null.
     */
    public static JaneCommunityPostPage create(Context context,
                                               Class<? extends PageActivity> clazz,
                                               String filePath,
                                               int type,
                                               String timelineUserWords,
                                               String timelineTags) {
        Bundle bundle = new Bundle();
        bundle.putString(keyFilePath, filePath);
        bundle.putInt(keyType, type);
        bundle.putString(keyTimelineUserWords, timelineUserWords);
        bundle.putString(keyTimelineTags, timelineTags);
        return new JaneCommunityPostPage(context, putPageActivityClazz(bundle, clazz));
    }

    public static void launch(PageActivity activity, String filePath, int type, String timelineUserWords, String timelineTags) {
        if (activity == null) {
            throw new NullPointerException("PageActivity can not be null");
        }
        // The launching activity's own class becomes the page activity class for the layout.
        activity.showOverlay(create(activity, activity.getClass(), filePath, type, timelineUserWords, timelineTags));
    }

    JaneCommunityPostPage(@NonNull Context context, Bundle bundle) {
        super(context, bundle);
        // Runs after super() has set up the layout, and does nothing if the layout is null.
        submitPost();
    }

    @Override
    protected void initParams(Bundle bundle, Object... vars) {
        super.initParams(bundle, vars);
        // bundle must be non-null here. When FileUtils.isFileExists(filePath) is false, construction fails
        // with IllegalArgumentException.
        String filePath = bundle.getString(keyFilePath);
        if (!FileUtils.isFileExists(filePath)) {
            throw new IllegalArgumentException("File is not exists");
        }
        postType = bundle.getInt(keyType);
        this.filePath = filePath;
        timelineUserWords = bundle.getString(keyTimelineUserWords);
        timelineTags = bundle.getString(keyTimelineTags);
    }

    private void submitPost() {
        if (communityLayout != null) {
            // The hub's template preview may be null, which makes the extra "{}".
            String extra = PostExtra.buildExtraJson(JaneCommunityGlobalHub.getTemplatePreview(), timelineUserWords, timelineTags);
            communityLayout.openVideoPage(filePath, "", postType, extra, 2);
        }
    }

    @Override
    protected CommunityLayout createCommunityLayout() {
        // Unlike JaneCommunityPage, the post page always passes false and then true for the last
        // two flags.
        communityLayout = CommunityLayoutFactory.createLayout(getPageActivityClazz(), this, callback, eventListener, false, true);
        return communityLayout;
    }

    @Override
    protected ICallback createCallback() {
        return new JaneCommunityCallbackProxy.Simple() {
            @Override
            public void onSuccess() {
                showRegister(true);
            }

            @Override
            public void onLogin(OnOutSiteLoginListener listener) {
                showLogin(true);
            }

            @Override
            public void onArgs(Object... vars) {
                // enabled is first forced to false, so it ends up true only when
                // parseFirstBoolean(vars) returns true. sendResultToMain runs last, after the
                // overlay is closed and full screen is exited.
                MainActivity.getInstance().closeOverlay(JaneCommunityPostPage.this);
                exitFullScreen();
                JaneCommunityGlobalHub.setEnabled(false);
                if (parseFirstBoolean(vars)) {
                    JaneCommunityGlobalHub.setEnabled(true);
                }
                sendResultToMain();
            }
        };
    }

    private void sendResultToMain() {
        // Reads the keys prepareSave wrote. If prepareSave was never called or reset has run
        // since, the signal and path are null.
        Bundle bundle = JaneCommunityGlobalHub.getExtras();
        SaveType.Signal signal = (SaveType.Signal) bundle.getSerializable("save_type");
        String savePath = bundle.getString("save_path");
        MainActivity.instance.onSaveFinished(signal, savePath, JaneCommunityGlobalHub.getPuzzleInfo());
    }


}
