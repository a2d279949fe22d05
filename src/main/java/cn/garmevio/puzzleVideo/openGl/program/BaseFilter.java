/*
 * Shared base for the GL filters: the constructor compiles and links a program from two raw shader
 * resources, then calls the subclass's initLocations to look up attribute and uniform handles.
 * Subclasses draw using the protected texture-parameter, draw-mode and vertex-count fields
 * together with the texture helpers here. fillBuffers and computeTextureFit turn a FrameInfo into
 * the positions and texCoords arrays, which subclasses read or overwrite before building their
 * vertex buffers. Every GL call needs a current GL context on the calling thread.
 */
package cn.garmevio.puzzleVideo.openGl.program;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import cn.garmevio.puzzleVideo.DecodeTest;
import cn.garmevio.puzzleVideo.info.FrameInfo;

/**
 * 基本滤镜定义
 */
public abstract class BaseFilter {

    protected int program;

    protected Context context;

    protected int textureTarget = GLES20.GL_TEXTURE_2D;

    protected int minFilter = GLES20.GL_LINEAR;

    protected int magFilter = GLES20.GL_LINEAR;

    protected int wrapS = GLES20.GL_CLAMP_TO_EDGE;

    protected int wrapT = GLES20.GL_CLAMP_TO_EDGE;

    protected int drawMode = GLES20.GL_TRIANGLE_FAN;

    protected int firstIndex = 0;

    protected int vertexCount = 4;

    protected int pixelFormat = GLES20.GL_RGB;

    /**
     * Y scale factor: fillBuffers multiplies the odd (y) entries of positions and the frame's top
     * and height by it. It stays 0 until a subclass sets it.
     */
    protected float scale;

    protected float[] texCoords;

    protected float[] positions;

    protected float[] scratchCoords;

    /**
     * initLocations runs before any subclass field initializer, so a subclass field assigned there
     * must have no initializer of its own, or that initializer would overwrite the location after
     * this constructor returns. program is 0 if compiling or linking failed.
     */
    protected BaseFilter(Context context,final int vertexShaderId, final int fragmentShaderId) {
        this.context=context;
        program = ProgramUtils.createProgram(context, vertexShaderId, fragmentShaderId);
        initLocations();
    }

    public int getProgram() {
        if (program != 0) {
            return program;
        } else {
            return 0;
        }
    }

    protected abstract void initLocations();

    protected void useProgram(){
        GLES20.glUseProgram(program);
    }

    /**
     * Chooses the lookup by prefix: names starting with a_ are attributes and names starting with
     * u_ are uniforms. A zero program or any other prefix returns 0 without asking GL. GL itself
     * returns -1 for a name that is not an active variable.
     */
    public int getLocation(int program, String varName) {
        int varLocation = 0;
        if (program != 0) {
            if (varName.startsWith("a_")) {
                varLocation = GLES20.glGetAttribLocation(program, varName);
            } else if (varName.startsWith("u_")) {
                varLocation = GLES20.glGetUniformLocation(program, varName);
            }
        }
        return varLocation;
    }

    public void setTextureTarget(int mTextureTarget) {
        this.textureTarget = mTextureTarget;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * Reads only the oldest pending error flag and logs it in hex under the tag filter, e.g. 0x502
     * for GL_INVALID_OPERATION. It then throws, so the caller stops at the failing step.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e("filter", msg);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Always activates unit 0 and binds only the first id. The filter and wrap fields are
     * reapplied on every call, so changes to them take effect on the next draw.
     */
    protected void bindTexture(int[] textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId[0]);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, wrapT);
    }

    /**
     * texture is a GL_TEXTUREn constant, not an index. Unlike bindTexture, the new texture is left
     * bound on that unit, so a following glTexImage2D fills it.
     */
    protected int createTexture(int texture) {
        final int[] textureObjectIds = new int[1];
        //生成一个纹理
        GLES20.glGenTextures(1, textureObjectIds, 0);
        //切到目标纹理（具体纹理编号）
        GLES20.glActiveTexture(texture);
        //绑定该纹理
        GLES20.glBindTexture(textureTarget, textureObjectIds[0]);

        /*
         当纹理像素（纹理图片中的像素）距离大于（所绘制的）屏幕像素距离时，
         需要如何取样放大：GL_NEAREST会直接取最邻近的纹理像素，而GL_LINEAR会取周围纹理像素的加权平均值
         当距离小于的时候，需要如何取样缩小: GL_NEAREST会直接取最邻近的纹理像素，而GL_LINEAR会取周围纹理像素的加权平均值
         当你把纹理放大时，可能会导致图片的锐化（马赛克）。当把纹理缩小时，同样的原因可能会导致失真。
        */
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);

        /*
         s,t轴方向上的环绕方式（s,t分别对应于纹理坐标的横纵轴）
         GL_CLAMP_TO_EDGE纹理坐标被截断在0.0-1.0之间。大于1.0会变成1.0，小于0.0会变成0.0
        */
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, wrapT);
        return textureObjectIds[0];
    }

    /**
     * Binds on whichever unit is currently active and unbinds before returning, so the caller must
     * bind the id again before uploading pixels.
     */
    protected int createTextureWithCheck() {
        //1,生成默认的纹理对象的id
        final int[] textureObjectIds = new int[1];
        GLES20.glGenTextures(1, textureObjectIds, 0);
        checkGlError("glGenTextures");

        //2,绑定纹理对象（绑定纹理到激活的纹理单元，方便后面统一设置）
        GLES20.glBindTexture(textureTarget, textureObjectIds[0]);

        //3,设置参数
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, wrapT);

        //4,取消绑定
        GLES20.glBindTexture(textureTarget, 0);
        return textureObjectIds[0];
    }

    /**
     * Replaces the frame's vertex pots with DecodeTest.buildVertices, runs fillBuffers with zero
     * offsets and a zero texture scale, and returns DecodeTest.centerOf of the resulting
     * positions. Because their y values have already been multiplied by scale, the returned centre
     * is in scaled coordinates. width and height only enter as the view ratio. The shown callers
     * overwrite texCoords afterwards.
     */
    protected PointF computeTextureFit(FrameInfo frameInfo , float width, float height) {
        float[] glRect;
        frameInfo.setVertexPots(DecodeTest.buildVertices(frameInfo));
        fillBuffers(frameInfo,width, height, 0, 0, 0);
        glRect = positions;
        return DecodeTest.centerOf(glRect);
    }

    /**
     * Allocates new positions, texCoords and scratchCoords arrays on each call, so arrays held
     * elsewhere are not updated. Positions copy x unchanged and multiply y by scale. Texture
     * coordinates map each vertex into the frame's bounds widened to the view ratio, then divide
     * by mTextureScale and shift by the offsets.
     */
    protected void fillBuffers(FrameInfo frameInfo,float mViewWidth, float mViewHeight, float mTextureOffsetX, float mTextureOffsetY, float mTextureScale) {
        positions = new float[frameInfo.getVertexPots().length];
        texCoords = new float[frameInfo.getVertexPots().length];
        scratchCoords = new float[frameInfo.getVertexPots().length];
        //求照片的基本数据
        float[] _rect = DecodeTest.toGlBounds(frameInfo.getScreenPots());
        float _left = _rect[0];
        float _top = _rect[3];
        _top = _top * scale;
        float _width = _rect[1] - _rect[0];
        float _height = _rect[2] - _rect[3];
        _height = _height * scale;
        float _photoRatio = 1.0f * (_width) / (_height) * (1.0f);
        float _viewRatio = 1.0f * (mViewWidth) / (mViewHeight) * (1.0f);

        //求“照片映射”后的数据
        float _maxOffsetW = 0.0f;//相对于总宽度的宽度偏移量
        float _maxOffsetH = 0.0f;//相对于总高度的高度偏移量
        // Pads the shorter axis so the box matches the view ratio. Example: width 1 and height 2
        // (ratio 0.5) in a square view (ratio 1) give _maxOffsetW = 0.25 and _maxOffsetH = 0. Then
        // _width2 = 1 + 2*1*2*0.25 = 2, a 2 by 2 box, and _top2 = _left - 0.5, which keeps the box
        // centred.
        if (_photoRatio <= _viewRatio) {
            _maxOffsetW = (1.0f - (_photoRatio / _viewRatio)) / 2.0f;
        } else {
            _maxOffsetH = (1.0f - (_viewRatio / _photoRatio)) / 2.0f;
        }
        float _left2 = _top - ((_width / _viewRatio) * _maxOffsetH);
        float _top2 = _left - ((_height * _viewRatio) * _maxOffsetW);
        float _width2 = _width + ((_height * _viewRatio) * 2.0f * _maxOffsetW);
        float _height2 = _height + ((_width / _viewRatio) * 2.0f * _maxOffsetH);

        //求出positions、texCoords数组的值
        for (int i = 0; i < frameInfo.getVertexPots().length; i++) {
            // Even indices are x and odd are y; the loop below pairs x with _top2 and _width2, and
            // y with _left2 and _height2. The y coordinate is flipped with 1 minus, so a vertex at
            // _left2 gets t = 1.
            if (i % 2 == 0) {
                positions[i] = frameInfo.getVertexPots()[i];
                texCoords[i] = ((1 * (positions[i] - _top2)) / (_width2)) / mTextureScale - mTextureOffsetX;
            } else {
                positions[i] = frameInfo.getVertexPots()[i] * scale;
                texCoords[i] = (1.0f - (1 * (positions[i] - _left2)) / (_height2)) / mTextureScale + mTextureOffsetY;
            }
        }
    }

    /**
     * Enabling also turns off depth writes. Colour blends with GL_ONE and GL_ONE_MINUS_SRC_ALPHA,
     * which expects source colour already multiplied by its alpha, while destination alpha adds
     * up. Disabling restores depth writes.
     */
    public void setBlendEnabled(boolean enabled) {
        if (enabled) {
            GLES20.glDepthMask(false);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDepthMask(true);
        }
    }

    /**
     * Always unbinds GL_TEXTURE_2D on the active unit, whatever textureTarget holds.
     */
    protected void unbindAll() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }
}
