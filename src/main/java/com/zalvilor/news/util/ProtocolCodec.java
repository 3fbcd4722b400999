/*
 * Converts news type values into the single-byte protocol codes used to request them, and converts
 * protocol codes into readable labels. The two methods are meant to be chained for display: type 2
 * becomes code 7, and code 7 becomes "NEWS_IMPORTANT".
 */
package com.zalvilor.news.util;

public class ProtocolCodec {

    // Maps a news type to the protocol code used to request it.
    public static byte toProtocolCode(int newsType) {
        // Stays 0 for any type without a case, such as 5 or 4096, and toProtocolName reports 0 as
        // "DEFAULT".
        byte protocol = 0;
        switch (newsType) {
            case 1 :
                protocol = 2;
                break;
            case 2 :
                protocol = 7;
                break;
            case 4 :
                protocol = 3;
                break;
            case 32 :
                protocol = 5;
                break;
            case 16 :
                protocol = 6;
                break;
            case 8 :
                protocol = 4;
                break;
            case 64 :
                protocol = 10;
                break;
            case 256 :
                protocol = 9;
                break;
            case 128 :
                protocol = 8;
                break;
            // 129 has a code here but no name in NewsTypeUtil.getTypeName.
            case 129 :
                protocol = 35;
                break;
            case 512 :
                protocol = 15;
                break;
            case 17 :
                protocol = 24;
                break;
            case 1024 :
                protocol = 19;
                break;
            case 8192 :
                protocol = 34;
                break;
            case 3 :
                protocol = 25;
                break;
            case 65 :
                protocol = 36;
                break;
        }
        return protocol;
    }

    /**
     * Returns null for codes without a case, including five that toProtocolCode produces: 35, 24,
     * 34, 25 and 36. Codes 1, 11 to 14, 18 and 23 have labels, but no news type maps to them in
     * toProtocolCode.
     */
    public static String toProtocolName(byte protocol) {
        String result = null;
        switch (protocol) {
            case 0:
                result = "DEFAULT";
                break;
            case 2 :
                result = "NEWS_RECOMMENDED";
                break;
            case 7 :
                result = "NEWS_IMPORTANT";
                break;
            case 3 :
                result = "NEWS_PICTURE";
                break;
            case 5 :
                result = "NEWS_LIFE";
                break;
            case 6 :
                result = "NEWS_VIDEO";
                break;
            case 4 :
                result = "NEWS_DAILY_PAPER";
                break;
            case 18 :
                result = "USER_INFORMATION";
                break;
            case 10 :
                result = "NEWS_LOUDER_SPEAKER";
                break;
            case 9 :
                result = "NEWS_BROKE_NEWS";
                break;
            case 8 :
                result = "NEWS_SPEC";
                break;
            case 15 :
                result = "COLLECTION";
                break;
            case 1:
                result = "HEART_BEAT";
                break;
            case 11:
                result = "REQUEST_IDENTIFY_CODE";
                break;
            case 12:
                result = "REGISTER";
                break;
            case 13:
                result = "LOGIN";
                break;
            case 14:
                result = "PUSH, special protocol";
                break;
            case 23:
                result = "UPLOAD";
                break;
            case 19:
                result = "NEWS_VIEW";
                break;
        }
        return result;
    }
}
