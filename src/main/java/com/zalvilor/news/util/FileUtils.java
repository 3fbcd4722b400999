/*
 * Static helpers, with no shared state, for the news and update code. The suffix checks sort a
 * path or URL into web link, image, PDF or MP4. There is also a phone-number pattern check, path
 * assembly from folder, name and extension, and small text formatting for update descriptions and
 * dates. buildTempFilePath and buildCacheFilePath each change one argument and then defer to
 * buildFilePath, which adds the separator and the dot only when they are missing.
 */
package com.zalvilor.news.util;

import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility functions regarding files
 */
public class FileUtils {
    public static boolean isHttpUrl(String url){
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isPdfFile(String fileName){
        return fileName != null && fileName.endsWith(".pdf");
    }

    /**
     * Unlike getFileType, this check is case-sensitive, so "a.PNG" returns false and is logged as
     * an error like any other non-image name; null returns false without logging.
     */
    public static boolean isImageFile(String fileName){
        boolean judge = false;
        if(fileName != null){

            if(fileName.endsWith(".png") || fileName.endsWith(".jpg")){
                judge = true;
            }else{
                Logger.error(fileName);
            }
        }
        return judge;
    }

    // 1 = image, 3 = pdf, 0 = unknown
    public static int getFileType(String uriString){
        int type;
        // Lowercasing first lets "SCAN.PDF" map to 3 and "a.JPG" to 1.
        String lowerCase = uriString.toLowerCase();
        if(lowerCase.endsWith(".png") || lowerCase.endsWith(".jpg")){
            type = 1;
        }else if(lowerCase.endsWith(".pdf")){
            type = 3;
        }else{
            type = 0;
        }
        return type;
    }

    //判断电话号码是否合法
    public static boolean isPhoneNumber(String number){
        if(number == null){
            return false;
        }
        // Accepts an optional prefix of 0, 86 or 17951, then a three-digit block from the listed
        // ranges and exactly eight more digits; for example "13812345678" and "8613812345678"
        // match, while "12012345678" does not.
        Pattern p = Pattern.compile("^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * 合并文件名、扩展名和父文件夹，得到一个完整的路径。
     * @param filePath 父文件夹
     * @param filename 文件名
     * @param extension 扩展名
     * @return 由上述参数构成的完整路径
     */
    public static String buildFilePath(String filePath, String filename, String extension){
        StringBuilder builder = new StringBuilder();
        builder.append(filePath);
        // The separator is added only when missing, so ("/cache/", "News", "apk") and ("/cache",
        // "News", ".apk") both give "/cache/News.apk".
        if(!filePath.endsWith(File.separator)){
            builder.append(File.separator);
        }
        builder.append(filename);
        if(extension.startsWith(".")){
            builder.append(extension);
        }else{
            builder.append(".").append(extension);
        }
        Logger.debug("build file -> " + builder.toString());
        return builder.toString();
    }

    public static String buildTempFilePath(String filePath, String filename, String extension){
        // The suffix goes onto the extension, so ".apk" becomes ".apk.tmp" and the path ends in
        // "News.apk.tmp", the suffix that installDownloadedFile renames away.
        extension += ".tmp";
        return buildFilePath(filePath,filename,extension);
    }

    public static String buildCacheFilePath(String filename, String extension, Context context) {
        return buildFilePath(context.getCacheDir().getAbsolutePath(),filename,extension);
    }

    public static String pipesToNewlines(String description){
        StringBuilder str = new StringBuilder();
        // split takes a regex, hence the escaped pipe; it also drops trailing empty pieces, so
        // "a|b|" yields "a\nb" while "a||b" keeps an empty middle line.
        String[] strings = description.split("\\|");
        for(int i=0; i < strings.length; i++){
            str.append(strings[i]);
            if(i != strings.length - 1){
                str.append("\n");
            }
        }
        return str.toString();
    }

    /**
     * Joins year, month and day with the separator; month and day are
     * zero-padded to two digits when daySignificant is set.
     */
    public static String formatDate(int year, int month, int day, boolean daySignificant, String separator){
        StringBuilder date = new StringBuilder();

        date.append(year).append(separator);
        // With daySignificant set, year 5, month 3, day 7 and "/" give "5/03/07"; without it they
        // give "5/3/7", and the year is never padded.
        if(month < 10 && daySignificant) date.append(0);
        date.append(month).append(separator);
        if(day < 10 && daySignificant) date.append(0);
        date.append(day);
        Logger.debug("date -> " + date.toString());
        return date.toString();
    }

    public static boolean isVideoFile(String fileName) {
        return FileUtils.isMp4File(fileName);
    }

    public static boolean isMp4File(String fileName) {
        return fileName.toLowerCase().endsWith(".mp4");
    }
}
