/*
 * Holds constant arrays of framework attribute ids that screens pass to obtainStyledAttributes to
 * read colours from the active theme. The arrays are public, static and mutable, so writing into
 * one would change it for every later reader.
 */
package com.zalvilor.news;

/**
 * Attribute sets to read from the current theme with obtainStyledAttributes.
 */
public final class ThemeAttrs {

    /**
     * A static holder; each array in it is named after the theme style it is meant to be read
     * against.
     */
    public static final class ThemeStyles {
        /**
         * The theme's base and text colours. Kept in ascending id order, as obtainStyledAttributes
         * expects; an index into the TypedArray is the position here. Index 9, the inverse primary
         * text colour, is the title colour over the banner images (NewsListAdapter).
         */
        public static final int[] AppTheme = {
                android.R.attr.colorForeground,
                android.R.attr.colorBackground,
                android.R.attr.textColorPrimary,
                android.R.attr.textColorPrimaryDisableOnly,
                android.R.attr.textColorSecondary,
                android.R.attr.textColorPrimaryInverse,
                android.R.attr.textColorSecondaryInverse,
                android.R.attr.textColorPrimaryNoDisable,
                android.R.attr.textColorSecondaryNoDisable,
                android.R.attr.textColorPrimaryInverseNoDisable
        };
    }
}
