/*
 * Flat record of a signature's bitmap size, centre coordinates, rotation, scale limits and two
 * file paths. Sizes and rotation are ints, while centre and scale values are doubles.
 */
package cn.garmevio.jane.draft.bean;

public class SignatureBean {

    private int mBitmapHeight;
    private int mBitmapWidth;
    private double mCenterPointx;
    private double mCenterPointy;
    private int mDegree;
    /**
     * Two separate paths are kept, the draft signature bitmap path and the restore path; both are
     * null until set.
     */
    private String mDraftSignatureBitmapPath;
    /**
     * Each setter stores its value as given; no relation between mScale, mMinScale and mMaxScale
     * is checked here, so keeping mScale inside the limits is up to the caller.
     */
    private double mMaxScale;
    private double mMinScale;
    private double mScale;
    private String mSignatureRestorePath;

    /**
     * Accessors put an upper-case M in place of the field's leading m, e.g. mBitmapHeight maps to
     * getMBitmapHeight and setMBitmapHeight.
     */
    public int getMBitmapHeight() {
        return mBitmapHeight;
    }

    public void setMBitmapHeight(int mBitmapHeight) {
        this.mBitmapHeight = mBitmapHeight;
    }

    public int getMBitmapWidth() {
        return mBitmapWidth;
    }

    public void setMBitmapWidth(int mBitmapWidth) {
        this.mBitmapWidth = mBitmapWidth;
    }

    public double getMCenterPointx() {
        return mCenterPointx;
    }

    public void setMCenterPointx(double mCenterPointx) {
        this.mCenterPointx = mCenterPointx;
    }

    public double getMCenterPointy() {
        return mCenterPointy;
    }

    public void setMCenterPointy(double mCenterPointy) {
        this.mCenterPointy = mCenterPointy;
    }

    public int getMDegree() {
        return mDegree;
    }

    public void setMDegree(int mDegree) {
        this.mDegree = mDegree;
    }

    public String getMDraftSignatureBitmapPath() {
        return mDraftSignatureBitmapPath;
    }

    public void setMDraftSignatureBitmapPath(String mDraftSignatureBitmapPath) {
        this.mDraftSignatureBitmapPath = mDraftSignatureBitmapPath;
    }

    public double getMMaxScale() {
        return mMaxScale;
    }

    public void setMMaxScale(double mMaxScale) {
        this.mMaxScale = mMaxScale;
    }

    public double getMMinScale() {
        return mMinScale;
    }

    public void setMMinScale(double mMinScale) {
        this.mMinScale = mMinScale;
    }

    public double getMScale() {
        return mScale;
    }

    public void setMScale(double mScale) {
        this.mScale = mScale;
    }

    public String getMSignatureRestorePath() {
        return mSignatureRestorePath;
    }

    public void setMSignatureRestorePath(String mSignatureRestorePath) {
        this.mSignatureRestorePath = mSignatureRestorePath;
    }
}
