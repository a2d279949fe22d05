package cn.garmevio.galleryglview;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import cn.garmevio.puzzleVideo.clipVideo.Gl.ShaderHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured square of side `size` centred on the origin, drawn with MatrixState's current matrix
 * and a given alpha. Must be created and drawn on the GL thread.
 */
public class TextureRect
{
	private static final String VERTEX = "uniform mat4 uMVPMatrix;\n"
			+ "attribute vec3 aPosition;\n"
			+ "attribute vec2 aTexCoor;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = uMVPMatrix * vec4(aPosition, 1.0);\n"
			+ "  vTextureCoord = aTexCoor;\n"
			+ "}\n";
	private static final String FRAGMENT = "precision mediump float;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "uniform sampler2D sTexture;\n"
			+ "uniform float uAlpha;\n"
			+ "void main() {\n"
			+ "  vec4 c = texture2D(sTexture, vTextureCoord);\n"
			+ "  gl_FragColor = vec4(c.rgb, c.a * uAlpha);\n"
			+ "}\n";

	private int mProgram;
	private int muMVPMatrixHandle, maPositionHandle, maTexCoorHandle, muAlphaHandle;
	private FloatBuffer mVertexBuffer, mTexCoorBuffer, mMirrorTexCoorBuffer;

	public TextureRect(GLSurfaceView view, float size)
	{
		float h = size / 2;
		// two counter-clockwise triangles
		float[] vertices = {-h, h, 0, -h, -h, 0, h, h, 0, -h, -h, 0, h, -h, 0, h, h, 0};
		float[] tex = {0, 0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 0};
		float[] mirror = {1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0};
		mVertexBuffer = toBuffer(vertices);
		mTexCoorBuffer = toBuffer(tex);
		mMirrorTexCoorBuffer = toBuffer(mirror);
		mProgram = ShaderHelper.createAndLinkProgram(ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX),
				ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT), null);
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		muAlphaHandle = GLES20.glGetUniformLocation(mProgram, "uAlpha");
	}

	/** Draws texture texId (none when negative); mirror flips it left to right. */
	public void draw(int texId, float alpha, boolean mirror)
	{
		if (texId < 0) return;
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(), 0);
		GLES20.glUniform1f(muAlphaHandle, alpha);
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
		GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mirror ? mMirrorTexCoorBuffer : mTexCoorBuffer);
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}

	private static FloatBuffer toBuffer(float[] data)
	{
		FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(data).position(0);
		return fb;
	}
}
