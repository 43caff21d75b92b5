/*
 * Keeps bitmaps in one shared static list. Adding and recycling both lock the ImageCache class, so
 * they never interleave. Recycling skips bitmaps already recycled and then empties the list.
 */
package com.daltalin.client.android.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存扫码过程中交出的图片，退出时统一回收
 */
public class ImageCache {

	private static List<Bitmap> images = new ArrayList<Bitmap>();

	public static synchronized void addImage(Bitmap bitmap) {
		images.add(bitmap);
	}

	public void recycleImage() {
		synchronized (ImageCache.class) {
			for (Bitmap bitmap : images) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			images.clear();
		}
	}
}
