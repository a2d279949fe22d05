/*
 * Builds the app's storage paths from the "PocoJane" root: appdata, then the save folder with the
 * puzzle save-info JSON, and puzzle video folders for images, cut images, mixed video and mixed
 * music. These paths are relative; only sdRootDir is resolved, once, when the interface's
 * constants initialize.
 */
package cn.garmevio.jane.constant;

import cn.garmevio.jane.common.util.FileUtils;

import java.io.File;

public interface DirConstant {

    String appRootDir = "PocoJane";

    String appDataDir = appRootDir + "/appdata/";

    String saveDir = appDataDir + "save";

    String photoFilePrefix = "JanePhoto_";

    String puzzleVideoDir = appDataDir + "puzzle_video";

    String sdRootDir = FileUtils.getSdcardRootPath();

    String puzzleSaveInfoPath = saveDir + File.separator + "puzzle_save_info.json";

    String puzzleImgDir = puzzleVideoDir + File.separator + "img";

    String puzzleCutImgDir = puzzleVideoDir + File.separator + "img/cut";

    String puzzleMixVideoDir = puzzleVideoDir + File.separator + "mix/video";

    String puzzleMixMusicDir = puzzleVideoDir + File.separator + "mix/music";
}
