/*
 * Converts a frame's screen points into OpenGL normalized device coordinates, where toGlX maps 0
 * and 1 to -1 and 1 and toGlY flips y, and lays them out as a four-corner vertex array, optionally
 * shrunk by an aspect ratio. buildVertices and buildScaledVertices take the bounding box from
 * toGlBounds, then write the corners as bottom-left, top-left, top-right, bottom-right.
 * scaleScreenPots applies the same ratio directly to the PointF objects, while centerOf and
 * getExtents read bounds from flat x,y arrays. loadTextDic parses a JSON asset with Gson into a
 * list of text entries.
 */
package cn.garmevio.puzzleVideo;

import android.content.res.AssetManager;
import android.graphics.PointF;
import android.util.Log;

import cn.garmevio.puzzleVideo.info.FrameInfo;
import cn.garmevio.puzzleVideo.info.FrameTextInfo;
import cn.garmevio.puzzleVideo.info.FreamText;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DecodeTest {
    private static final String TAG = DecodeTest.class.getSimpleName();

    /**
     * 获取最终显示画面的四个点的坐标
     */
    public static float[] buildVertices(FrameInfo frameInfo) {
        float[] vertices;
        // Only arrays of at least eight entries, four x,y pairs, are rebuilt from the screen
        // points; shorter ones are returned as the same array object.
        if (frameInfo.getVertexPots().length >= 8) {
            // toGlBounds returns left, right, top, bottom in that order, not as x,y pairs.
            float[] posInfo = toGlBounds(frameInfo.getScreenPots());
            float left = posInfo[0];
            float right = posInfo[1];
            float top = posInfo[2];
            float bottom = posInfo[3];

            // The array keeps the original length, so any entries past index 7 stay 0.
            vertices = new float[frameInfo.getVertexPots().length];
            // Example: screen bounds 0.25 to 0.75 on both axes give x -0.5 and 0.5, top 0.5 and
            // bottom -0.5.
            vertices[0] = left;
            vertices[1] = bottom;

            vertices[2] = left;
            vertices[3] = top;

            vertices[4] = right;
            vertices[5] = top;

            vertices[6] = right;
            vertices[7] = bottom;
        } else {
            vertices = frameInfo.getVertexPots();
        }
        return vertices;
    }

    /**
     * 按相应比例缩放后，最终四个点的坐标
     */
    public static float[] buildScaledVertices(FrameInfo frameInfo, float scale) {
        float[] vertices;
        if (frameInfo.getVertexPots().length >= 8) {
            float widthScale = 1;
            float heightScale = 1;
            // A scale above 1 shrinks only the height by 1/scale, so 2 gives heightScale 0.5; 1 or
            // less multiplies the width by scale, so 0.5 gives widthScale 0.5.
            if (scale > 1) {
                heightScale = 1 / scale;
            } else {
                widthScale *= scale;
            }

            float[] posInfo = toGlBounds(frameInfo.getScreenPots());
            float left = posInfo[0];
            float right = posInfo[1];
            float top = posInfo[2];
            float bottom = posInfo[3];

            vertices = new float[frameInfo.getVertexPots().length];
            // Scaling GL values shrinks toward the viewport centre: left -0.5 with widthScale 0.5
            // becomes -0.25.
            vertices[0] = left * widthScale;
            vertices[1] = bottom * heightScale;


            vertices[2] = left * widthScale;
            vertices[3] = top * heightScale;


            vertices[4] = right * widthScale;
            vertices[5] = top * heightScale;


            vertices[6] = widthScale * right;
            vertices[7] = heightScale * bottom;

        } else {
            vertices = frameInfo.getVertexPots();
        }
        return vertices;
    }

    /**
     * 计算对应比例显示区域的坐标
     */
    public static PointF[] scaleScreenPots(FrameInfo frameInfo, float scale) {
        // Same ratio rule as buildScaledVertices, but applied to screen points, so the shrink is
        // toward point 0,0 rather than the centre.
        float widthScale = 1;
        float heightScale = 1;
        if (scale > 1) {
            heightScale = 1 / scale;
        } else {
            widthScale *= scale;
        }

        // The FrameInfo's own points are changed in place and the same array is returned, so
        // calling twice applies the ratio twice; null or fewer than four points are left
        // untouched.
        if (frameInfo.getScreenPots() != null && frameInfo.getScreenPots().length >= 4) {
            if (frameInfo.getScreenPots() != null) {
                if (frameInfo.getScreenPots().length != 0) {
                    for (PointF dot : frameInfo.getScreenPots()) {
                        dot.x *= widthScale;
                        dot.y *= heightScale;
                    }
                }
            }
        }

        return frameInfo.getScreenPots();
    }

    public static PointF centerOf(float[] points) {
        PointF centerPoint = new PointF();
        // Null or empty input returns (0,0); a non-empty array needs at least four entries, since
        // indices 0 to 3 are read first.
        if (points != null) {
            if (points.length != 0) {
                float left = points[0];
                float top = points[1];
                float right = points[2];
                float bottom = points[3];
                // Even indices are x and odd are y; the midpoint of the box follows, e.g.
                // {0,0,4,2} gives (2,1).
                for (int i = 0; i < points.length; i++) {
                    if (i % 2 == 0) {
                        if (points[i] < left) {
                            left = points[i];
                        }
                        if (points[i] > right) {
                            right = points[i];
                        }
                    } else {
                        if (points[i] < top) {
                            top = points[i];
                        }
                        if (points[i] > bottom) {
                            bottom = points[i];
                        }
                    }
                }
                centerPoint.x = left + (right - left) / 2;
                centerPoint.y = top + (bottom - top) / 2;
            }
        }
        return centerPoint;
    }

    public static float[] toGlBounds(PointF[] pointFS) {
        /**left,right,top,bottom*/
        float[] reducedPoints = new float[4];
        // Null or empty input returns four zeros; seeding from points 0 and 2 needs at least three
        // points.
        if (pointFS != null) {
            if (pointFS.length != 0) {
                float left = pointFS[0].x;
                float top = pointFS[0].y;
                float right = pointFS[2].x;
                float bottom = pointFS[2].y;
                for (PointF pointF : pointFS) {
                    if (pointF.x < left) {
                        left = pointF.x;
                    }
                    if (pointF.y < top) {
                        top = pointF.y;
                    }
                    if (pointF.x > right) {
                        right = pointF.x;
                    }
                    if (pointF.y > bottom) {
                        bottom = pointF.y;
                    }
                }

                // The conversion happens after min and max are found, so top holds the GL value of
                // the smallest y, which is the largest GL y because toGlY flips the axis.
                left = toGlX(left);
                top = toGlY(top);
                right = toGlX(right);
                bottom = toGlY(bottom);
                reducedPoints[0] = left;
                reducedPoints[1] = right;
                reducedPoints[2] = top;
                reducedPoints[3] = bottom;
            }
        }
        return reducedPoints;
    }

    public static float toGlX(float f) {
        return f * 2 - 1;
    }

    public static float toGlY(float p) {
        return 1 - p * 2;
    }

    /**
     * Only the first four of the eight slots are filled; bottom holds the largest odd-index value
     * and top the smallest.
     */
    public static float[] getExtents(float[] points) {
        /**left,right,bottom,top*/
        float[] gls = new float[8];
        if (points != null) {
            if (points.length != 0) {
                float left = points[0];
                float right = points[0];
                float top = points[1];
                float bottom = points[1];
                for (int i = 2; i < points.length; i++) {
                    if (i % 2 == 0) {
                        if (points[i] > right) {
                            right = points[i];
                        } else if (points[i] < left) {
                            left = points[i];
                        }
                    } else if (i % 2 != 0) {
                        if (points[i] > bottom) {
                            bottom = points[i];
                        } else if (points[i] < top) {
                            top = points[i];
                        }
                    }

                }
                gls[0] = left;
                gls[1] = right;
                gls[2] = bottom;
                gls[3] = top;
            }
        }
        return gls;
    }

    /**
     * 描述：测试本地数据.
     * （一）、一下方法，仅用于测试加载本地资源使用，不是项目中的代码
     * 使用前提
     * （1）manager、mainPath都不能为空；
     * （2）json文件存放在assets文件夹内；
     */
    public static ArrayList<FrameTextInfo> loadTextDic(AssetManager manager, String mainPath) {
        // This is checked only when assertions are enabled.
        assert manager != null && mainPath != null;

        InputStream inputStream = null;
        try {
            inputStream = manager.open(mainPath);
            // The buffer is sized by available() and filled by a single read, and the bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[inputStream.available()];

            // A read of -1 only logs; parsing still runs on the buffer.
            if (inputStream.read(buffer) == -1) {
                Log.e(TAG, "文件读取完毕");
            }

            String json = new String(buffer);
            FreamText freamText = new Gson().fromJson(json, FreamText.class);
            return freamText.getTextDic();

        } catch (IOException e) {
            Log.e(TAG, "读取本地json文件出错，请检查路径是否正确");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Reached after an IOException, so callers must handle a null result.
        return null;
    }
}
