/*
 * Wraps a framebuffer object that renders into a caller-supplied texture, with a 16-bit depth
 * renderbuffer of the same size. The constructor allocates RGBA storage for the texture, creates
 * and attaches both objects, then unbinds everything. Callers use bind and unbind around
 * off-screen drawing. All calls need a current GL context on the calling thread.
 */
package cn.garmevio.puzzleVideo.openGl.buffer;

import android.opengl.GLES20;

public class OffscreenBuffer {
    private int texture;
    private int framebuffer;
    private int renderbuffer;
    private int width;
    private int height;

    public OffscreenBuffer(int texture, int width, int height) {
        this.renderbuffer = 0;
        this.framebuffer = 0;
        this.width = width;
        this.height = height;
        this.texture = texture;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
        // A null pixel pointer allocates width by height storage without uploading data, so the
        // contents start undefined.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] fba = new int[1];
        GLES20.glGenFramebuffers(1, fba, 0);
        this.framebuffer = fba[0];
        // The framebuffer must be bound here because the attach calls below act on whichever
        // framebuffer is currently bound.
        this.bind();
        // The fba array is reused to receive the renderbuffer id.
        GLES20.glGenRenderbuffers(1, fba, 0);
        this.renderbuffer = fba[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, this.renderbuffer);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.texture, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, this.renderbuffer);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        // Restores framebuffer 0, so drawing after construction goes to the default target again.
        this.unbind();
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffer);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Binds any framebuffer id, for example one saved earlier to restore the previous target.
     */
    public void bindFramebuffer(int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    }

    public void release() {
        // Deletes the texture passed to the constructor as well, so this object takes ownership of
        // it.
        GLES20.glDeleteTextures(1, new int[]{this.texture}, 0);
        GLES20.glDeleteRenderbuffers(1, new int[]{this.renderbuffer}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{this.framebuffer}, 0);
    }

    public int getTexture() {
        return texture;
    }

    public int getFramebuffer() {
        return framebuffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
