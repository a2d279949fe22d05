/*
 * Turns music previews from the AppDataManager singleton into a list of MusicInfo entries.
 * buildMusicInfos puts two fixed entries first, labelled by videopage_empty and
 * videopage_local_music. It then converts each preview with buildMusicInfo and flags the entry
 * matching the template's needed music id as selected. buildMusicInfo copies name, id and download
 * state, and builds the audio and image paths from the preview's style JSON path.
 */
package cn.garmevio.data.wrapper;

import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.R;
import cn.garmevio.puzzleVideo.info.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 配乐管理
 */
public final class MusicManager {
    public static TemplatePreview getMusicPreview(String trackingId) {
        return AppDataManager.getInstance().getMusicPreview(trackingId);
    }

    public static List<TemplatePreview> getMusicPreviews() {
        return AppDataManager.getInstance().getMusicPreviews();
    }

    /**
     * Order is fixed: indexes 0 and 1 are always the two built-in entries, so a null preview list
     * yields a two-item list. Every preview whose file tracking id equals templatePreview's needed
     * music id is selected, so several matches would all be selected.
     */
    public static List<MusicInfo> buildMusicInfos(TemplatePreview templatePreview) {
        List<MusicInfo> musicList = new ArrayList<MusicInfo>();
        MusicInfo empty = new MusicInfo();
        empty.setMusicName(cn.garmevio.changelanguage.ChangeLanguageHelper.getString(R.string.videopage_empty));
        empty.setType(17765);
        musicList.add(empty);
        MusicInfo localMusic = new MusicInfo();
        localMusic.setMusicName(cn.garmevio.changelanguage.ChangeLanguageHelper.getString(R.string.videopage_local_music));
        localMusic.setType(34641);
        musicList.add(localMusic);
        List<TemplatePreview> musicPreviews = getMusicPreviews();
        if (musicPreviews != null) {
            for (int i = 0; i < musicPreviews.size(); i++) {
                MusicInfo musicInfo = buildMusicInfo(musicPreviews.get(i));
                if (templatePreview.getNeedMusicId().equals(musicPreviews.get(i).getFile_tracking_id())) {
                    musicInfo.setSelect(true);
                }
                musicList.add(musicInfo);
            }
        }
        return musicList;
    }

    /**
     * For asset previews, only the file names after the last "/" of the first resource's info and
     * of getThumb_80 are kept and appended to the style JSON path. For example, info
     * "a/b/song.mp3" with path "P/" gives "P/song.mp3". Otherwise the whole info is appended and
     * the thumbnail URL is used as is.
     */
    private static MusicInfo buildMusicInfo(TemplatePreview templatePreview) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setType(39063);
        musicInfo.setMusicName(templatePreview.getName());
        String fileInfo = "";
        if (templatePreview.getRes_arrList() != null && !templatePreview.getRes_arrList().isEmpty() && templatePreview.getRes_arrList().get(0) != null) {
            musicInfo.setMusicPic(templatePreview.getRes_arrList().get(0).getInfoBackup());
            fileInfo = templatePreview.getRes_arrList().get(0).getInfo();
        }
        musicInfo.setMusicId(templatePreview.getTracking_codeStr());
        // Playing a track counts as a view of the music list.
        musicInfo.setMusicTojiId(R.string.页面_拼视频_编辑视频页_音乐列表);
        String imgUrl = templatePreview.getThumb_80();
        String musicPath;
        if (templatePreview.getIsAssert()) {
            String musicFileName = fileInfo.substring(fileInfo.lastIndexOf("/") + 1, fileInfo.length());
            musicPath = templatePreview.getStyleJsonPath() + musicFileName;
            String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
            imgUrl = templatePreview.getStyleJsonPath() + imgName;
        } else {
            musicPath = templatePreview.getStyleJsonPath() + fileInfo;
        }
        musicInfo.setImgUrl(imgUrl);
        musicInfo.setMusicPath(musicPath);
        musicInfo.setDownload(templatePreview.getDownedSuccess());
        return musicInfo;
    }
}
