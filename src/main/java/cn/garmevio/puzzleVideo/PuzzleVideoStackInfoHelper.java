/*
 * Packs the video list and style into a fixed 20-slot argument array and stores it through the
 * main activity's page-argument call under a numeric page key. The key is 34 for video info with
 * style, or 33 when a puzzle list also rides in slot 19. All other slots stay null.
 */
package cn.garmevio.puzzleVideo;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;

import java.util.List;

/**
 * 堆栈管理类
 * 专用于进行入栈操作
 */
public class PuzzleVideoStackInfoHelper {
	/**
	 * 入栈视频信息和样式
	 */
	public static void pushVideoInfo(List<UserVideoInfo> videoInfoList, StyleBean styleBean)
	{
		Object[] params = new Object[20];
		params[0] = videoInfoList;
		params[1] = styleBean;
		MainActivity.instance.putPageArgs(34, params);
	}

	/**
	 * 入栈视频信息、样式和拼图数据（拼图数据放在最后一位）
	 */
	public static void pushVideoInfoWithPuzzles(List<UserVideoInfo> videoInfoList, StyleBean styleBean,List<PuzzleData> puzzleDataList)
	{
		Object[] params = new Object[20];
		params[0] = videoInfoList;
		params[1] = styleBean;
		params[19] = puzzleDataList;
		MainActivity.instance.putPageArgs(33, params);
	}
}
