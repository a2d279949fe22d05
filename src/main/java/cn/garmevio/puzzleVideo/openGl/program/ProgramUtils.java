/*
 * Static helpers for GL setup and frame loading. createProgram reads two raw shader resources and
 * passes them to buildProgram, which compiles, attaches and links them and returns 0 on any
 * failure. loadFrame asks the native layer to decode one video frame into a byte array supplied by
 * the caller and wraps the result in an ImageVO.
 */
package cn.garmevio.puzzleVideo.openGl.program;

import android.content.Context;
import android.opengl.GLES20;
import android.support.annotation.RawRes;
import android.util.Log;

import cn.garmevio.puzzleVideo.openGl.Info.ImageVO;
import cn.garmevio.video.NativeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ProgramUtils {


    public static int createProgram(Context context, int vertexShaderId, int fragmentShaderId) {
        int mProgram;
        // LinkedHashMap keeps insertion order, so the vertex shader is compiled and attached
        // before the fragment shader.
        Map<Integer, String> shaderCodes = new LinkedHashMap<Integer, String>();
        // add the vertex shader to program
        shaderCodes.put(GLES20.GL_VERTEX_SHADER, readRawResource(context, vertexShaderId));
        // add the fragment shader to program
        shaderCodes.put(GLES20.GL_FRAGMENT_SHADER, readRawResource(context, fragmentShaderId));

        mProgram = buildProgram(shaderCodes);
        return mProgram;
    }

    /**
     * Returns 0 for a null or empty map, for any shader that fails to compile and for a failed
     * link. Deleting the program after a failed compile also frees the shaders attached earlier,
     * because each one was flagged for deletion right after attaching.
     */
    private static int buildProgram(Map<Integer, String> shaderCodes) {
        int program = 0;
        if (shaderCodes != null && shaderCodes.size() > 0) {
            //create empty OpenGL ES Program
            program = GLES20.glCreateProgram();
            List<Integer> shaderTypes = new ArrayList<Integer>();
            shaderTypes.addAll(shaderCodes.keySet());
            for (int i = 0; i < shaderTypes.size(); i++) {
                int shaderType = shaderTypes.get(i);
                // create shader
                int shaderObject = GLES20.glCreateShader(shaderType);
                // add source code
                GLES20.glShaderSource(shaderObject, shaderCodes.get(shaderType));
                // compile shader
                GLES20.glCompileShader(shaderObject);

                int[] out = new int[1];
                //检查状态
                GLES20.glGetShaderiv(shaderObject, GLES20.GL_COMPILE_STATUS, out, 0);
                if (out[0] == 0) {//着色器创建失败，删除
                    GLES20.glDeleteShader(shaderObject);
                    GLES20.glDeleteProgram(program);
                    return 0;
                }
                //add the shader to program
                GLES20.glAttachShader(program, shaderObject);
                // flag the shader for deletion; it is freed when the program is deleted
                GLES20.glDeleteShader(shaderObject);
            }
            // Linking is attempted only after every shader has compiled and been attached.
            GLES20.glLinkProgram(program);
            int[] out = new int[1];
            //检查状态
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, out, 0);
            if (out[0] == 0) {//创建失败，删除
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /**
     * Each line gets its newline back, since readLine strips it and GLSL needs line breaks to end
     * preprocessor directives and // comments. A read error returns null, and the reader, and with
     * it the stream, is closed either way.
     */
    public static String readRawResource(Context context, @RawRes int rawId) {
        InputStream inputStream = context.getResources().openRawResource(rawId);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String line;
        StringBuilder body = new StringBuilder();
        try {
            while ((line = bufferedReader.readLine()) != null) {
                body.append(line);
                body.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return body.toString();
    }

    /**
     * Returns null unless both videoPath and data are given. The native call receives count and
     * the path, fills data and the width and height holders, and returns the value stored as the
     * timestamp. The -1 starting sizes are what PuzzleVideoTempFilter.loadImages treats as an
     * unknown size.
     */
    public static ImageVO loadFrame(int count, String videoPath,byte[] data) {
        ImageVO vo = null;
        if (videoPath != null && data != null) {
            // 由native层填入帧的宽高
            Integer width = new Integer(-1);
            Integer height = new Integer(-1);
            int result = NativeUtils.getNextFrameFromFile(videoPath, count, width, height, data);
            Log.d("onDraw","id = " + count + "-----------frameCount = "+ result);
            vo = new ImageVO();
            vo.setWidth(width);
            vo.setHeight(height);
            vo.setTimestamp(result);
            vo.setData(data);
        }
        return vo;
    }
}
