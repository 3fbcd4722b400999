package com.zalvilor.news.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * This class contains some useful methods to import or modify drawable 
 * resources.
 *
 */
public class DrawableUtil {

	/**
	 * Change the color of a given drawable to the color specified by color.
	 * @param sourceDrawable The original source drawable to be tinted.
	 * @param color The color to apply to the drawable.
	 * @return Return the tinted drawable.
	 */
	public static Drawable tintDrawable (
			Drawable sourceDrawable, int color) {
        // Callers must use the returned drawable. The mode and color are applied to it, not to
        // sourceDrawable.
        Drawable tintedDrawable = DrawableCompat.wrap(sourceDrawable);
    	DrawableCompat.setTintMode(tintedDrawable, PorterDuff.Mode.SRC_ATOP);
    	DrawableCompat.setTint(tintedDrawable, color);
    	return tintedDrawable;
	}
	
	/**
	 * Load a drawable resource and tint it with the given color.
	 * @param resId The resource id of the drawable to import.
	 * @param color The color to apply to the drawable.
	 * @param resources The resources to load the drawable from.
	 * @return Return the tinted drawable.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable tintDrawableResource(int resId, int color, 
			Resources resources) {
		@SuppressWarnings("deprecation")
		Drawable originalDrawable = resources.getDrawable(resId);
		Drawable result = DrawableCompat.wrap(originalDrawable);
		DrawableCompat.setTintMode(result, PorterDuff.Mode.SRC_ATOP);
		DrawableCompat.setTint(result, color);
		return result;
	}
	
	/**
	 * The bounds are fixed to a size-by-size square, so source should already be square. Both crop
	 * methods pass a centre-cropped square.
	 */
	public static android.support.v4.graphics.drawable.RoundedBitmapDrawable toRoundedDrawable(Bitmap source, Resources resources, int size) {
        android.support.v4.graphics.drawable.RoundedBitmapDrawable roundedBitmapDrawable = 
        		android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(resources, source);
        roundedBitmapDrawable.setBounds(0, 0, size, size);
        roundedBitmapDrawable.setCircular(true);
        roundedBitmapDrawable.setAntiAlias(true);
        return roundedBitmapDrawable;
	}
	
	/**
	 * Works in three passes: it reads the bounds only, decodes a subsampled bitmap, then
	 * re-encodes it and decodes the centre square. Returns null when an IOException occurs. size
	 * must be positive, because it is used as a divisor.
	 */
	public static android.support.v4.graphics.drawable.RoundedBitmapDrawable decodeCroppedRoundedResource(
			int resId, Resources resources, int size) {
		android.support.v4.graphics.drawable.RoundedBitmapDrawable result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		int width = options.outWidth;
		int height = options.outHeight;
		Logger.debug(String.format(
				"bitmap width -> %d, height -> %d", width, height));
		
		BitmapFactory.Options inBitmapOptions = 
				new BitmapFactory.Options();
		inBitmapOptions.inJustDecodeBounds = false;
		// With a 1200x800 source and size 200 this gives 6. BitmapFactory rounds that down to a
		// power of two (4), giving 300x200. A size larger than the width gives 0, which is treated
		// as 1.
		inBitmapOptions.inSampleSize = options.outWidth / size;
		Bitmap loadedBitmap = BitmapFactory.decodeResource(
				resources, resId, inBitmapOptions);
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			// BitmapRegionDecoder needs encoded bytes, so the bitmap is compressed to JPEG at full
			// quality first. JPEG drops any alpha channel.
			loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(
					os.toByteArray(), 0, os.size(), true);
			Rect rect = new Rect();
			boolean isHorizontal = loadedBitmap.getWidth() 
					> loadedBitmap.getHeight();
			int sideLength = Math.min(
					loadedBitmap.getWidth(), loadedBitmap.getHeight());
			// For the 300x200 example, sideLength is 200 and offset is 50, so the rect is (50, 0,
			// 250, 200): the horizontal centre square.
			int offset = Math.abs(loadedBitmap.getWidth() 
					- loadedBitmap.getHeight()) / 2;
			int left = 0, top = 0;
			if (isHorizontal) {
				left = offset;
			} else {
				top = offset;
			}
			rect.set(left, top, left + sideLength, top + sideLength);
			// The options from the bounds pass are reused. inJustDecodeBounds must be reset, or
			// decodeRegion returns no pixels. RGB_565 loses nothing here, since the JPEG has no
			// alpha.
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmapOfRegion = decoder.decodeRegion(rect, options);
			// get the bitmap that is cropped
			result = toRoundedDrawable(bitmapOfRegion, resources, size);
		} catch (IOException e) {
			Logger.error(e.getLocalizedMessage());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Logger.error(e.getLocalizedMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Same steps as decodeCroppedRoundedResource, but it reads from the file's absolute path. The
	 * worked numbers above apply unchanged.
	 */
	@SuppressWarnings("deprecation")
	public static android.support.v4.graphics.drawable.RoundedBitmapDrawable decodeCroppedRoundedFile(
			File picture, Resources resources, int size) {
        android.support.v4.graphics.drawable.RoundedBitmapDrawable result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
		int width = options.outWidth;
		int height = options.outHeight;
		Logger.debug(String.format(
				"bitmap width -> %d, height -> %d", width, height));

		BitmapFactory.Options inBitmapOptions = 
				new BitmapFactory.Options();
		inBitmapOptions.inJustDecodeBounds = false;
		inBitmapOptions.inSampleSize = options.outWidth / size;
		Bitmap loadedBitmap = BitmapFactory.decodeFile(
				picture.getAbsolutePath(), inBitmapOptions);
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(
					os.toByteArray(), 0, os.size(), true);
			Rect rect = new Rect();
			boolean isHorizontal = loadedBitmap.getWidth() 
					> loadedBitmap.getHeight();
			int sideLength = Math.min(
					loadedBitmap.getWidth(), loadedBitmap.getHeight());
			int offset = Math.abs(loadedBitmap.getWidth() 
					- loadedBitmap.getHeight()) / 2;
			int left = 0, top = 0;
			if (isHorizontal) {
				left = offset;
			} else {
				top = offset;
			}
			rect.set(left, top, left + sideLength, top + sideLength);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmapOfRegion = decoder.decodeRegion(rect, options);
			// get the bitmap that is cropped
			result = toRoundedDrawable(bitmapOfRegion, resources, size);
		} catch (IOException e) {
			Logger.error(e.getLocalizedMessage());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Logger.error(e.getLocalizedMessage());
				}
			}
		}
		return result;
	}
	
	/**
	 * Create a style drawable from a given color palette at the given position
	 * @param paletteId The id of the color palette to get color from.
	 * @param position The position of the color in given color palette.
	 * @param style The style of this drawable, more information please see 
	 *        the definition of method {@code createGradientDrawable} of 
	 *        class {@code DrawableUtil}.
	 * @param context The context of the application.
	 * @return The created drawable.
	 */
	public static Drawable createStyledDrawable(int paletteId, int position, 
			int style, Context context) {
		// The default corner radius of 16 goes straight to setCornerRadius, so it is in pixels,
		// not dp.
		return createStyledDrawableWithRadius(paletteId, position, style, 
				context, 16);
	}
	
	/**
	 * Create a style drawable from a given color palette at the given position
	 * @param paletteId The id of the color palette to get color from.
	 * @param position The position of the color in given color palette; the
	 *        last color is used when the position is out of range.
	 * @param style The style of this drawable, more information please see 
	 *        the definition of method {@code createGradientDrawable} of 
	 *        class {@code DrawableUtil}.
	 * @param context The context of the application.
	 * @param radius The corner radius of the drawable.
	 * @return The created drawable.
	 */
	public static Drawable createStyledDrawableWithRadius(int paletteId,
			int position, int style, Context context, int radius) {
		int[] palette = ColorPalettes.getPalette(paletteId);
		// With a palette of 5 colors, position 7 uses palette[4]. A negative position or an empty
		// palette throws ArrayIndexOutOfBoundsException.
		int color = position < palette.length? 
				context.getResources().getColor(palette[position]) : 
					context.getResources().getColor(palette[palette.length - 1]);
		return createGradientDrawable(color, style, context, radius);
	}
	
	/**
	 * Create a style drawable from a given color value.
	 * @param colorValue A string representation of color value, just like #d9ac88, 
	 *        if value hasn't '#' or length of value is not six,
	 *        errors may happen. 
	 * @param style  The style of this drawable, more information please see 
	 *        the definition of method {@code createGradientDrawable} of 
	 *        class {@code DrawableUtil}.
	 * @param context The context of the application.
	 * @return The created drawable.
	 */
	public static Drawable createGradientDrawableFromHex(String colorValue, 
			int style, Context context, int radius) {
		// Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
		// for other input.
		int color = Color.parseColor(colorValue);
		return createGradientDrawable(color, style, context, radius);
	}
	
	/**
	 * Create a style drawable depending on given parameters.
	 * @param color The aim color.
	 * @param style The style of this drawable, values are: 
	 *        <tt>1</tt> for a filled circle, <tt>3</tt> for a bordered
	 *        rounded rectangle, anything else for a filled rounded rectangle.
	 * @param context The context of the application.
	 * @return The created drawable.
	 */
	public static Drawable createGradientDrawable(int color,
			int style, Context context, int radius) {
		// radius is in pixels, and style 1 ignores it. Style 3 sets no fill color, so only a 1dp
		// outline in color is drawn.
		GradientDrawable d = new GradientDrawable();
		switch (style) {
		case 1:
			d.setShape(GradientDrawable.OVAL);
			d.setColor(color);
			break;
		case 3:
			d.setStroke((int)DensityUtil.dipToPx(context, 1),
					color);
			d.setCornerRadius(radius);
			break;
		case 2:
		default:
			d.setShape(GradientDrawable.RECTANGLE);
			d.setCornerRadius(radius);
			d.setColor(color);
			break;
		}
		return d;
	}
	
	/**
	 * The selected state uses selectedPalette and selectedPosition, and the normal state uses
	 * normalPalette and normalPosition, even though normalPosition comes first in the parameter
	 * list. StateListDrawable picks the first state that matches, so the selected entry must be
	 * added before a broader normal entry.
	 */
	public static StateListDrawable createStateListDrawable(
			int selectedPalette, int normalPalette, 
			int normalPosition, int selectedPosition, int style, Context context,
			int[] stateSelected, int[] stateNormal) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(stateSelected, 
				createStyledDrawable(selectedPalette, selectedPosition, 
						style, context));
		drawable.addState(stateNormal, 
				createStyledDrawable(normalPalette,
						normalPosition, style, context));
		return drawable;
	}
}
