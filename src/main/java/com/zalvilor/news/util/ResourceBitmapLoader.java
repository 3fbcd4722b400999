/*
 * Supplies BitmapDecoder with a source backed by a drawable resource id, reading either only the
 * image size or the full pixels.
 */
package com.zalvilor.news.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvilor.news.ResponseCallback;

/**
 * Bitmap decoder that loads a local drawable resource.
 *
 */
public class ResourceBitmapLoader extends BitmapDecoder {
	private int resId;
	private Resources resources;

	public ResourceBitmapLoader(ResponseCallback callback, int width, int height,
                                int resId, Resources resources) {
		super(callback, width, height);
		this.resId = resId;
		this.resources = resources;
	}

	@Override
	protected BitmapFactory.Options readBounds() {
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are decoded. Only outWidth and outHeight are
        // filled into the returned options.
        BitmapFactory.decodeResource(resources, resId, options);
        return options;
	}

	@Override
	protected Bitmap decode(BitmapFactory.Options options) {
		// Uses whatever sample size or config the caller set in options.
		return BitmapFactory.decodeResource(resources, resId, options);
	}
}
