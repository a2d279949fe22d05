package cn.garmevio.cloudAlbum.animation;

/**
 * Holds no members; its animation listener lives in AnimationUtils$1.
 */
public class AnimationUtils {
}
