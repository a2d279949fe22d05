/*
 * An empty public class with no fields or methods.
 */
package cn.garmevio.puzzleVideo.clipVideo;

public class VideoViewHelper {}
