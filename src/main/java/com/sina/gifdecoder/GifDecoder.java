/*
 * Wraps a native GIF decoder: loadGif opens a file natively and keeps the returned handle,
 * updateFrame has native code fill a caller's Bitmap using that handle, and recycle releases it.
 * All three are synchronized on the instance, so they never overlap.
 */
package com.sina.gifdecoder;

import android.graphics.Bitmap;

/**
 * 解析GIF图片数据。 Facade (Java && C/C++层)
 */
public class GifDecoder {

	/**
	 * Native handle from nativeLoadGifFile, zero until loadGif returns; every later native call
	 * receives it unchanged.
	 */
	private long gifHandle = 0l;
	private final int decodeMode = 15;
	GifRecyclable frameSource;
	private String path;

	/**
	 * Returns true whenever the native load returns; a load failure surfaces only as
	 * GifIOException.
	 */
	public final synchronized boolean loadGif(String filePath, int[] meta) throws GifIOException {
		path = filePath;
		gifHandle = nativeLoadGifFile(filePath, meta, decodeMode);
		return true;
	}

	public final synchronized long updateFrame(Bitmap buffer) {
		return nativeUpdateFrame(gifHandle, buffer);
	}

	public final synchronized void recycle() {
		nativeRecycle(gifHandle);
	}

	private native long nativeLoadGifFile(String filePath, int[] meta, int decodeMode)
			throws GifIOException;

	private native long nativeUpdateFrame(long g, Bitmap bitmap);

	private native void nativeRecycle(long g);

	public interface GifRecyclable {

	}

	static {
		System.loadLibrary("gifdecoder");
	}
}
