/*
 * Callback receiving a PolygonTemplate once its image has loaded.
 */
package cn.garmevio.puzzle;

public interface JionPage$OnJionCompleteLoadImage
	{
		public void onImageLoaded(PolygonTemplate t);
	}
