/*
 * Renders a GLSurfaceView.Renderer off screen into a fixed-size EGL pbuffer and reads the frame
 * back as a Bitmap or as raw RGBA ints. The constructor creates display, config, context and
 * surface, makes the context current on the calling thread and keeps that thread's name.
 * setRenderer, getBitmap and getPixelBuffer skip the GL work on any other thread. Each read draws
 * one frame, waits for GL, swaps, then calls glReadPixels.
 */
package cn.garmevio.pgles;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class PBufferRenderer {
	
	static final String TAG = "PBufferRenderer";
    
    /**
     * Key of the one context attribute pair; its value is 2.
     */
    static int contextClientVersion = 12440;
	
	static int glesVersionBit = 4;
	static int pbufferAttrib = 12379;

	String threadName;

	IntBuffer pixelBuffer;

	int width;
	int height;

	GLSurfaceView.Renderer renderer;

	EGL10 egl;
	
	EGLDisplay display;

	EGLConfig[] configs;

	EGLConfig config;

	EGLContext context; 

	EGLSurface surface;
	
	GL10 gl;
	
	/**
	 * Keeps x and negates y; glReadPixels returns the bottom row first, so this puts the top row
	 * first.
	 */
	static float flipMatrix[] = {
		1,0,0,
		0,-1,0,
		0,0,1
	};
    
    public PBufferRenderer(int surfaceWidth, int surfaceHeight) {
    	this.width = surfaceWidth;
    	this.height = surfaceHeight;
        egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(display, version);
		
		config = chooseConfig();
		
		//创建上下文环境		
		List<Integer> attrs = new ArrayList<>();
		attrs.add(contextClientVersion);
		attrs.add(2);	
		attrs.add(EGL10.EGL_NONE);
       	int[] attrib = {attrs.get(0), attrs.get(1), EGL10.EGL_NONE};
		context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib);
		        
        //创建离屏surface，提供宽高信息，并将该surface，用于关联gl，用于离屏渲染
        int pbufferAttribs[] = {
            EGL10.EGL_WIDTH, surfaceWidth,
            EGL10.EGL_HEIGHT, surfaceHeight,
            EGL10.EGL_NONE
        };
		
        surface = egl.eglCreatePbufferSurface(display, config, pbufferAttribs);
		// Every later GL call in this class assumes this context is still current on this thread.
		egl.eglMakeCurrent(display, surface, surface, context);
		gl = (GL10) context.getGL();

		 threadName = Thread.currentThread().getName();

		// One int per RGBA pixel: a 640×480 surface gives 307200 ints.
		pixelBuffer = IntBuffer.allocate(this.width * this.height );
    }

    /**
     * Calls eglChooseConfig twice, first with a null array to get the match count, then to fill an
     * array of that size. It returns the first match, so with no match configs[0] throws.
     */
    private EGLConfig chooseConfig() {
		//配置需要支持openglesversion
		List<Integer> attrs = new ArrayList<>();
		attrs.add(EGL10.EGL_RENDERABLE_TYPE);
		attrs.add(glesVersionBit);

		attrs.add(EGL10.EGL_BLUE_SIZE);
		attrs.add(8);

		attrs.add(EGL10.EGL_GREEN_SIZE);
		attrs.add(8);

		attrs.add(EGL10.EGL_RED_SIZE);
		attrs.add(8);

		attrs.add(EGL10.EGL_ALPHA_SIZE);
		attrs.add(8);

		attrs.add(EGL10.EGL_NONE);

		int[] attrib = new int[attrs.size()];

		for(int i=0; i<attrib.length; i++) {
			attrib[i] = attrs.get(i);
		}

		// First, figure out how many configurations there are.
		int[] configCount = new int[1];

		egl.eglChooseConfig(display, attrib, null, 0, configCount);

		int configSize = configCount[0];
		configs = new EGLConfig[configSize];

		egl.eglChooseConfig(display, attrib, configs, configSize, configCount);

		return configs[0];
	}

	/**
	 * The renderer is stored before the thread check, so on the wrong thread it is kept but its
	 * surface callbacks are not run.
	 */
	public void setRenderer(GLSurfaceView.Renderer render) {
    	this.renderer = render;
    	if(!Thread.currentThread().getName().equals(threadName)) {
    		Log.e(TAG, "setRenderer: This thread does not own the OpenGL context.");
    		return;
		}
		renderer.onSurfaceCreated(gl, config);
		renderer.onSurfaceChanged(gl, width, height);
	}

    /**
     * Null when no renderer is set or on the wrong thread; otherwise a new flipped Bitmap, which
     * is also held in the bitmap field.
     */
    public Bitmap getBitmap() {
    	Bitmap result = null;
		if(renderer == null) {
    		Log.e(TAG, "getBitmap: Renderer was not set.");
    		return result;
		}

		if(!Thread.currentThread().getName().equals(threadName)) {
			Log.e(TAG, "getBitmap: This thread does not own the OpenGL context.");
			return result;
		}

		double time1 = System.currentTimeMillis();
		renderer.onDrawFrame(gl);
		GLES20.glFlush();
		// 等待gl执行完毕
		egl.eglWaitGL();
		// 切换前后缓冲buffer
		egl.eglSwapBuffers(display, surface);
        convertToBitmap();
        Log.e(TAG, "glReadPixels time is "+(System.currentTimeMillis()-time1));
		result = bitmap;
		return result;
	}

    /**
     * Unlike getBitmap, this leaves rows bottom first and returns the same pixelBuffer each time,
     * so the next call overwrites it.
     */
    public IntBuffer getPixelBuffer() {
		IntBuffer result = null;
		if(renderer == null) {
			Log.e(TAG, "getBitmap: Renderer was not set.");
			return result;
		}

		if(!Thread.currentThread().getName().equals(threadName)) {
			Log.e(TAG, "getBitmap: This thread does not own the OpenGL context.");
			return result;
		}

		double time1 = System.currentTimeMillis();
		renderer.onDrawFrame(gl);
		// 等待gl执行完毕
		egl.eglWaitGL();
		// 切换前后缓冲buffer
		egl.eglSwapBuffers(display, surface);
		gl.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
		Log.e(TAG, "glReadPixels time is "+(System.currentTimeMillis()-time1));
		result = pixelBuffer;
		return result;
	}

    Bitmap bitmap;
    /**
     * Copies the RGBA bytes unchanged into an ARGB_8888 bitmap, flips it into the bitmap field and
     * recycles the unflipped copy.
     */
    private void convertToBitmap() {
		IntBuffer mBuffer = IntBuffer.allocate(width * height);
		gl.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mBuffer);
		int[] arr_mBuffer = mBuffer.array();
		Bitmap pixelsBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		pixelsBmp.copyPixelsFromBuffer(IntBuffer.wrap(arr_mBuffer));

		Matrix matrix1 = new Matrix();
		matrix1.setValues(flipMatrix);

		bitmap = Bitmap.createBitmap( pixelsBmp,0,0,width,height,matrix1,true );
		pixelsBmp.recycle();
	}
    
    /**
     * Unbinds the context before destroying the surface and the context, then terminates the
     * display.
     */
    public void release() {
		if(renderer != null) {
			renderer.onDrawFrame(gl);
		}
    	egl.eglMakeCurrent(display,EGL10.EGL_NO_SURFACE,EGL10.EGL_NO_SURFACE,EGL10.EGL_NO_CONTEXT);
    	egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}
