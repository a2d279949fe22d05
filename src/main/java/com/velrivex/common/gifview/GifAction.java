package com.velrivex.common.gifview;

/** Hears how a GifDecoder's decoding goes. */
public interface GifAction {
	/** index is the frame just decoded, or -1 once decoding has ended (success tells how). */
	void onParseResult(boolean success, int index);
}
