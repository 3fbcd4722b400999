/*
 * Fixed palettes of Material color resource ids, one array per hue, picked by a numeric id. The
 * values are resource ids, not ARGB colors, so a caller must resolve them through Resources before
 * drawing. The fourteen-entry hues run from 50 to 900, light to dark, then the A100 to A700
 * accents. Brown, grey and blueGrey stop at 900, so a caller indexing 10 to 13 on them goes out of
 * bounds.
 */
package com.zalvilor.news.util;

import com.zalvilor.news.R;

/**
 * define color pools and generate color array by pool type.
 */
public class ColorPalettes {

	/**
	 * Palette id 1. Indexes 0 to 9 are the shades 50 to 900 and 10 to 13 are the accents, the
	 * layout every fourteen-entry palette here shares.
	 */
	private static final int[] red = new int[]{
		R.color.Red_50 ,R.color.Red_100 ,R.color.Red_200 ,R.color.Red_300 ,R.color.Red_400 ,R.color.Red_500
		,R.color.Red_600 ,R.color.Red_700 ,R.color.Red_800 ,R.color.Red_900
		,R.color.Red_A100 ,R.color.Red_A200 ,R.color.Red_A400 ,R.color.Red_A700
	};

	/**
	 * Palette id 2, with fourteen entries in the same order as red.
	 */
	private static final int[] pink = new int[]{
		R.color.Pink_50, R.color.Pink_100, R.color.Pink_200, R.color.Pink_300, R.color.Pink_400, R.color.Pink_500
		, R.color.Pink_600, R.color.Pink_700, R.color.Pink_800, R.color.Pink_900
		, R.color.Pink_A100, R.color.Pink_A200, R.color.Pink_A400, R.color.Pink_A700
	};

	/**
	 * Palette id 3; fourteen entries, so index 5 is the 500 shade, as in red.
	 */
	private static final int[] purple = new int[]{
		R.color.Purple_50, R.color.Purple_100, R.color.Purple_200, R.color.Purple_300, R.color.Purple_400, R.color.Purple_500
		, R.color.Purple_600, R.color.Purple_700, R.color.Purple_800, R.color.Purple_900
		, R.color.Purple_A100, R.color.Purple_A200, R.color.Purple_A400, R.color.Purple_A700
	};

	/**
	 * Palette id 4; fourteen entries laid out like red, shades first and then accents.
	 */
	private static final int[] deepPurple = new int[]{
		R.color.DeepPurple_50, R.color.DeepPurple_100, R.color.DeepPurple_200, R.color.DeepPurple_300, R.color.DeepPurple_400, R.color.DeepPurple_500
		, R.color.DeepPurple_600, R.color.DeepPurple_700, R.color.DeepPurple_800, R.color.DeepPurple_900
		, R.color.DeepPurple_A100, R.color.DeepPurple_A200, R.color.DeepPurple_A400, R.color.DeepPurple_A700
	};

	/**
	 * Palette id 5; fourteen entries, with index 13 being the A700 accent.
	 */
	private static final int[] indigo = new int[]{
		R.color.Indigo_50, R.color.Indigo_100, R.color.Indigo_200, R.color.Indigo_300, R.color.Indigo_400, R.color.Indigo_500
		, R.color.Indigo_600, R.color.Indigo_700, R.color.Indigo_800, R.color.Indigo_900
		, R.color.Indigo_A100, R.color.Indigo_A200, R.color.Indigo_A400, R.color.Indigo_A700
	};

	/**
	 * Palette id 6. It is also the fallback for any id outside 1 to 19, so it is the array most
	 * often returned.
	 */
	private static final int[] blue = new int[]{
		R.color.Blue_50, R.color.Blue_100, R.color.Blue_200, R.color.Blue_300, R.color.Blue_400, R.color.Blue_500
		, R.color.Blue_600, R.color.Blue_700, R.color.Blue_800, R.color.Blue_900
		, R.color.Blue_A100, R.color.Blue_A200, R.color.Blue_A400, R.color.Blue_A700
	};

	/**
	 * Palette id 7; fourteen entries in the shared shade-then-accent order.
	 */
	private static final int[] lightBlue = new int[]{
		R.color.LightBlue_50, R.color.LightBlue_100, R.color.LightBlue_200, R.color.LightBlue_300, R.color.LightBlue_400, R.color.LightBlue_500
		, R.color.LightBlue_600, R.color.LightBlue_700, R.color.LightBlue_800, R.color.LightBlue_900
		, R.color.LightBlue_A100, R.color.LightBlue_A200, R.color.LightBlue_A400, R.color.LightBlue_A700
	};

	/**
	 * Palette id 8; fourteen entries, with index 10 being the A100 accent.
	 */
	private static final int[] cyan = new int[]{
		R.color.Cyan_50, R.color.Cyan_100, R.color.Cyan_200, R.color.Cyan_300, R.color.Cyan_400, R.color.Cyan_500
		, R.color.Cyan_600, R.color.Cyan_700, R.color.Cyan_800, R.color.Cyan_900
		, R.color.Cyan_A100, R.color.Cyan_A200, R.color.Cyan_A400, R.color.Cyan_A700
	};

	/**
	 * Palette id 9; fourteen entries in the shared order.
	 */
	private static final int[] teal = new int[]{
		R.color.Teal_50, R.color.Teal_100, R.color.Teal_200, R.color.Teal_300, R.color.Teal_400, R.color.Teal_500
		, R.color.Teal_600, R.color.Teal_700, R.color.Teal_800, R.color.Teal_900
		, R.color.Teal_A100, R.color.Teal_A200, R.color.Teal_A400, R.color.Teal_A700
	};

	/**
	 * Palette id 10; fourteen entries, shades 50 to 900 and then four accents.
	 */
	private static final int[] green = new int[]{
		R.color.Green_50, R.color.Green_100, R.color.Green_200, R.color.Green_300, R.color.Green_400, R.color.Green_500
		, R.color.Green_600, R.color.Green_700, R.color.Green_800, R.color.Green_900
		, R.color.Green_A100 , R.color.Green_A200, R.color.Green_A400, R.color.Green_A700
	};

	/**
	 * Palette id 11; fourteen entries in the shared order.
	 */
	private static final int[] lightGreen = new int[]{
		R.color.LightGreen_50, R.color.LightGreen_100, R.color.LightGreen_200, R.color.LightGreen_300, R.color.LightGreen_400, R.color.LightGreen_500
		, R.color.LightGreen_600, R.color.LightGreen_700, R.color.LightGreen_800, R.color.LightGreen_900
		, R.color.LightGreen_A100 , R.color.LightGreen_A200, R.color.LightGreen_A400, R.color.LightGreen_A700
	};

	/**
	 * Palette id 12; fourteen entries in the shared order.
	 */
	private static final int[] lime = new int[]{
		R.color.Lime_50, R.color.Lime_100, R.color.Lime_200, R.color.Lime_300, R.color.Lime_400, R.color.Lime_500
		, R.color.Lime_600, R.color.Lime_700, R.color.Lime_800, R.color.Lime_900
		, R.color.Lime_A100 , R.color.Lime_A200, R.color.Lime_A400, R.color.Lime_A700
	};

	/**
	 * Palette id 13; fourteen entries in the shared order.
	 */
	private static final int[] yellow = new int[]{
		R.color.Yellow_50, R.color.Yellow_100, R.color.Yellow_200, R.color.Yellow_300, R.color.Yellow_400, R.color.Yellow_500
		, R.color.Yellow_600, R.color.Yellow_700, R.color.Yellow_800, R.color.Yellow_900
		, R.color.Yellow_A100, R.color.Yellow_A200, R.color.Yellow_A400, R.color.Yellow_A700
	};

	/**
	 * Palette id 14; fourteen entries in the shared order.
	 */
	private static final int[] amber = new int[]{
		R.color.Amber_50, R.color.Amber_100, R.color.Amber_200, R.color.Amber_300, R.color.Amber_400, R.color.Amber_500
		, R.color.Amber_600, R.color.Amber_700, R.color.Amber_800, R.color.Amber_900
		, R.color.Amber_A100 , R.color.Amber_A200, R.color.Amber_A400, R.color.Amber_A700
	};

	/**
	 * Palette id 15; fourteen entries in the shared order.
	 */
	private static final int[] orange = new int[]{
		R.color.Orange_50, R.color.Orange_100, R.color.Orange_200, R.color.Orange_300, R.color.Orange_400, R.color.Orange_500
		, R.color.Orange_600, R.color.Orange_700, R.color.Orange_800, R.color.Orange_900
		, R.color.Orange_A100 , R.color.Orange_A200, R.color.Orange_A400, R.color.Orange_A700
	};

	/**
	 * Palette id 16, the last hue with accents; fourteen entries.
	 */
	private static final int[] deepOrange = new int[]{
		R.color.DeepOrange_50, R.color.DeepOrange_100, R.color.DeepOrange_200, R.color.DeepOrange_300, R.color.DeepOrange_400, R.color.DeepOrange_500
		, R.color.DeepOrange_600, R.color.DeepOrange_700, R.color.DeepOrange_800, R.color.DeepOrange_900
		, R.color.DeepOrange_A100 , R.color.DeepOrange_A200, R.color.DeepOrange_A400, R.color.DeepOrange_A700
	};

	/**
	 * Palette id 17. It holds only the ten shades 50 to 900 and no accents, so its length is 10.
	 */
	private static final int[] brown = new int[]{
		R.color.Brown_50, R.color.Brown_100, R.color.Brown_200, R.color.Brown_300, R.color.Brown_400, R.color.Brown_500
		, R.color.Brown_600, R.color.Brown_700, R.color.Brown_800, R.color.Brown_900
	};

	/**
	 * Palette id 18; ten shades only, like brown.
	 */
	private static final int[] grey = new int[]{
		R.color.Grey_50, R.color.Grey_100, R.color.Grey_200, R.color.Grey_300, R.color.Grey_400, R.color.Grey_500
		, R.color.Grey_600, R.color.Grey_700, R.color.Grey_800, R.color.Grey_900
	};

	/**
	 * Palette id 19; ten shades only, so any index above 9 is out of range here.
	 */
	private static final int[] blueGrey = new int[]{
		R.color.BlueGrey_50, R.color.BlueGrey_100, R.color.BlueGrey_200, R.color.BlueGrey_300, R.color.BlueGrey_400, R.color.BlueGrey_500
		, R.color.BlueGrey_600, R.color.BlueGrey_700, R.color.BlueGrey_800, R.color.BlueGrey_900
	};
	/**
	 * get a color array by color type
	 * @param paletteId palette
	 * @return Color Array
	 */
	public static int[] getPalette(int paletteId) {
        // The returned array is the shared static one, not a copy, so writing into it changes what
        // every later call gets.
        int[] arr;
		// Ids start at 1, not 0. Zero, negatives and anything above 19 fall to the default.
		switch (paletteId) {
		case 1 :
			arr = red;
			break;
		case 2:
			arr = pink;
			break;
		case 3 :
			arr = purple;
			break;
		case 4 :
			arr = deepPurple;
			break;
		case 5:
			arr = indigo;
			break;
		case 6:
			arr = blue;
			break;
		case 7:
			arr = lightBlue;
			break;
		case 8 :
			arr = cyan;
			break;
		case 9 :
			arr = teal;
			break;
		case 10 :
			arr = green;
			break;
		case 11:
			arr = lightGreen;
			break;
		case 12:
			arr = lime;
			break;
		case 13:
			arr = yellow;
			break;
		case 14:
			arr = amber;
			break;
		case 15:
			arr = orange;
			break;
		case 16:
			arr = deepOrange;
			break;
		case 17:
			arr = brown;
			break;
		case 18:
			arr = grey;
			break;
		case 19:
			arr = blueGrey;
			break;
			// Unknown ids get blue, the same array as id 6, so a caller cannot tell a bad id from
			// a real request for blue.
			default:
				arr = blue;
            break;
        }
        return arr;
    }
}
