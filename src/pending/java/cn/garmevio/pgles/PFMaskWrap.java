/*
 * Composites six transformed renders of one input texture through PFMaskSplice. draw runs
 * videoAction once per action_param into its own framebuffer, then renders the remaining slots
 * with videoAction as it was last set. It then draws into outputFramebuffer with maskSplice,
 * passing maskOutputTexture as texture0, baseTexture as texture1 and the six framebuffer textures
 * as texture2 to texture7. setSize must run before draw or onRelease, since it creates the
 * framebuffers.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Environment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class PFMaskWrap extends PFFilter{
    PFVideoAction videoAction;
    ArrayList<PFVideoWrap.action_param> actionParams;
    PFMaskSplice maskSplice;
    protected final FloatBuffer texCoordBuffer;
    String externalStoragePath;
    PGLFramebuffer[] framebuffers = new PGLFramebuffer[6];
    int inputTexture;
    PGLFramebuffer outputFramebuffer;
    int maskOutputTexture;
    int baseTexture;
    public PFMaskWrap(Context context) {
        super(context);
        maskSplice = new PFMaskSplice(context);
        float[] coords = PGLTextureRotationUtil.getRotation(PGLRotation.NORMAL,false, true);
        texCoordBuffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(coords).position(0);
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Initializes only maskSplice; this filter's own program stays 0, so release skips
     * glDeleteProgram for it.
     */
    @Override
    public void loadProgram()
    {
        maskSplice.initialize();
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        maskSplice.setSize(width, height);
        // Each call releases the old framebuffers and makes six new ones at the new size.
        for(int i=0;i<framebuffers.length;i++){
            if(framebuffers[i] != null){
                framebuffers[i].release();
            }
            framebuffers[i] = new PGLFramebuffer(width, height);
        }
    }

    @Override
    public void onRelease()
    {
        for(int i=0;i<framebuffers.length;i++){
            framebuffers[i].release();
            framebuffers[i] = null;
        }
        maskSplice.release();
    }

    public void setVideoAction(PFVideoAction videoAction) {
        this.videoAction = videoAction;
    }

    public void setOutputFramebuffer(PGLFramebuffer outputFramebuffer) {
        this.outputFramebuffer = outputFramebuffer;
    }

    public void setBaseTexture(int _baseTexture) {
        baseTexture = _baseTexture;
    }

    public void setInputTexture(int _inputTexture) {
        inputTexture = _inputTexture;
    }

    public void setMaskOutputTexture(int _maskOutputTexture) {
        maskOutputTexture = _maskOutputTexture;
    }

    public void setActionParams(ArrayList<PFVideoWrap.action_param> _actionParams) {
        actionParams = _actionParams;
    }

    /**
     * The inputTexture argument is not used: every pass reads the field set by setInputTexture.
     * actionParams may hold at most six entries, one per framebuffer.
     */
    @Override
    public void draw(int inputTexture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {

        int num = 0;
        for(;num<actionParams.size();){
            PFVideoWrap.action_param action = actionParams.get(num);
            videoAction.setFramebuffer(framebuffers[num]);
            videoAction.setType(action.type);
            videoAction.setTransform(action.startX,action.startY,action.endX,action.endY,action.startScale,action.endScale);
            videoAction.setTimeRange(action.startTime,action.endTime);
            videoAction.draw(this.inputTexture,vertexBuffer,texCoordBuffer);
            num++;
        }

        // unused framebuffers are still rendered so every mask slot holds an image
        for(;num<6;num++){
            // With two params, slots 0 and 1 get their own type, transform and time range, and
            // slots 2 to 5 reuse the second param's settings.
            videoAction.setFramebuffer(framebuffers[num]);
            videoAction.draw(this.inputTexture,vertexBuffer,texCoordBuffer);
        }

        // Binds the target before maskSplice draws, so the composite lands in outputFramebuffer.
        outputFramebuffer.bind(true);

        // These setters queue their work, and maskSplice.draw runs the queue before binding, so
        // these ids apply in this same draw.
        maskSplice.setTexture1(baseTexture);
        maskSplice.setTexture2(framebuffers[0].getTextureId());
        maskSplice.setTexture3(framebuffers[1].getTextureId());
        maskSplice.setTexture4(framebuffers[2].getTextureId());
        maskSplice.setTexture5(framebuffers[3].getTextureId());
        maskSplice.setTexture6(framebuffers[4].getTextureId());
        maskSplice.setTexture7(framebuffers[5].getTextureId());
        maskSplice.draw(this.maskOutputTexture,vertexBuffer,texCoordBuffer);

        // Restores the default framebuffer for whatever draws next.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
