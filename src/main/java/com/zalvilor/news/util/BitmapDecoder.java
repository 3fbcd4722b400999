/*
 * Thread that decodes an image near a requested size and hands it to a ResponseCallback with code
 * 10000. Subclasses supply readBounds (dimensions only) and decode. run derives a sample size from
 * both, decodes, then scales to the exact size. A negative width or height keeps the aspect ratio
 * from the other side, and zero is rejected.
 */
package com.zalvilor.news.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Response;

/**
 * decode bitmap with a specify size
 */
public abstract class BitmapDecoder extends Thread implements Runnable {
	private ResponseCallback listener;
	private int width,height;
	protected Logger logger = Logger.withTag("bitmap_decoder");

	public BitmapDecoder(ResponseCallback listener, int width,int height){
		this.listener = listener;
		this.width = width;
		this.height = height;
		if (!isValidSize()){
			throw new IllegalArgumentException("invalid size");
		}
	}
	
	private boolean isValidSize() {
		return width != 0 && height != 0;
	}


	@Override
	public final void run() {
		try {
			//read origin image's bounds,include width and height.
			BitmapFactory.Options bounds = readBounds();
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// Example: a 1000x800 source to 200x200 gives max(5,4)=5, lowered to 4, so the decode
			// (250x200) is no smaller than the target before scaling.
			decodeOptions.inSampleSize = Math.max(bounds.outWidth / width, bounds.outHeight / height); //设置缩放比例
			if(decodeOptions.inSampleSize > 1)
				decodeOptions.inSampleSize--;
			//decode origin image
			Bitmap bitmap = Bitmap.createScaledBitmap(decode(decodeOptions),
					width < 0? bounds.outWidth *height/ bounds.outHeight :width,
					height < 0? bounds.outHeight*width/bounds.outWidth :height, true);
			// Example: width -1, height 300 and a 1000x800 source give a width of 1000*300/800 =
			// 375.
			listener.onResponse(new Response(10000, bitmap)); //获得缩放后图片
		} catch(NullPointerException e){
			// A null bounds object ends here: it is logged, and the listener is never called.
			logger.info(e.getLocalizedMessage());
		}
	}
	/**
	 * read origin image's bounds,include width and height.
	 * @return bounds of image
	 */
	protected abstract BitmapFactory.Options readBounds();

	/**
	 * decode origin image
	 * @param option param of image decoder
	 * @return Bitmap
	 */
	protected abstract Bitmap decode(BitmapFactory.Options option);

}
