package cn.garmevio.cloudAlbum.animation;

/**
 * Holds no members; its animation listener lives in VisibilityOnEndListener.
 */
public class AnimationUtils {
}
