/*
 * Static helpers that read the current thread, the screen configuration and the SDK level, plus
 * one MD5-to-hex routine behind both the password hash and cache file names. Each call asks the
 * platform afresh; nothing is stored.
 */
package com.zalvilor.news.util;

import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Facts about the device and the platform version, and the digest the app uses for passwords and
 * cache file names.
 */
public class DeviceUtil {

    public static boolean isMainThread() {
        // A thread without a looper has a null myLooper, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A tablet is a screen whose shorter side is at least 600dp.
     */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * From Lollipop on, the system draws a notification's small icon as a white silhouette, so it
     * needs the white icon.
     */
    public static boolean prefersWhiteIcon() {
        return isLollipopOrLater();
    }

    /**
     * The password hash that login, register and reset send to the server: the MD5 of the UTF-8
     * text as 32 lower-case hex digits. The saved credentials hold this hash.
     */
    public static String encrypt(String text) {
        return md5Hex(text);
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * A file name (without extension) that stands for url: its MD5 in hex, so one URL always maps
     * to the same cached file.
     */
    public static String fileNameFor(String url) {
        return md5Hex(url);
    }

    /**
     * android.graphics.pdf.PdfRenderer exists from Lollipop on.
     */
    public static boolean supportsPdfRenderer() {
        return isLollipopOrLater();
    }

    /**
     * Both public digests go through here, so any change alters password hashes and cache names
     * alike.
     */
    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // MD5 yields 16 bytes, at two hex digits each.
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // The mask stops sign extension: byte -1 becomes 255 and prints as ff, and small
                // values are zero-padded, e.g. 10 as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5 and UTF-8, so neither catch runs in practice.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
