package cn.garmevio.galleryglview;

import android.opengl.Matrix;

/**
 * Model, camera and projection matrices of the GL thread, with a stack for the model matrix.
 */
public class MatrixState
{
	private static float[] mProjMatrix = new float[16];
	private static float[] mVMatrix = new float[16];
	private static float[] currMatrix = new float[16];
	private static float[][] mStack = new float[16][16];
	private static int stackTop = -1;

	public static void setInitStack()
	{
		Matrix.setIdentityM(currMatrix, 0);
		stackTop = -1;
	}

	public static void pushMatrix()
	{
		stackTop++;
		System.arraycopy(currMatrix, 0, mStack[stackTop], 0, 16);
	}

	public static void popMatrix()
	{
		System.arraycopy(mStack[stackTop], 0, currMatrix, 0, 16);
		stackTop--;
	}

	public static void translate(float x, float y, float z)
	{
		Matrix.translateM(currMatrix, 0, x, y, z);
	}

	public static void scale(float x, float y, float z)
	{
		Matrix.scaleM(currMatrix, 0, x, y, z);
	}

	public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz, float upx, float upy, float upz)
	{
		Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
	}

	public static void setProjectOrtho(float left, float right, float bottom, float top, float near, float far)
	{
		Matrix.orthoM(mProjMatrix, 0, left, right, bottom, top, near, far);
	}

	/** Projection x camera x model. */
	public static float[] getFinalMatrix()
	{
		float[] mvp = new float[16];
		float[] mv = new float[16];
		Matrix.multiplyMM(mv, 0, mVMatrix, 0, currMatrix, 0);
		Matrix.multiplyMM(mvp, 0, mProjMatrix, 0, mv, 0);
		return mvp;
	}
}
