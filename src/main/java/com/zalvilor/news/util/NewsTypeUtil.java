/*
 * Maps numeric news type values to display data: a constant-style name for each known type, the
 * string id of its tab title, and that tab's color. Tab lookups go through one static map in two
 * steps. getTabResId turns a type into a title id, and getTabColor turns that title id into a
 * resolved color.
 */
package com.zalvilor.news.util;

import android.content.Context;

import com.zalvilor.news.R;

import java.util.HashMap;

public class NewsTypeUtil {

    // Maps a news type to its tab title, and a tab title to its tab color.
    private static final HashMap<Integer, Integer> tabResourceMap;

    static {
        // Keys of both kinds share this map, so each type entry is paired with a color entry for
        // its title. Types 1, 512, 17, 3, 65, 5, 9 and 4096 get no entries, so getTabResId returns
        // -1 for them.
        tabResourceMap = new HashMap<>();
        tabResourceMap.put(2, R.string.tab_important);
        tabResourceMap.put(R.string.tab_important, R.color.Red_300);
        tabResourceMap.put(4, R.string.tab_picture);
        tabResourceMap.put(R.string.tab_picture, R.color.Teal_300);
        tabResourceMap.put(8, R.string.tab_paper);
        tabResourceMap.put(R.string.tab_paper, R.color.Red_300);
        tabResourceMap.put(16, R.string.tab_video);
        tabResourceMap.put(R.string.tab_video, R.color.Blue_300);
        tabResourceMap.put(32, R.string.tab_life);
        tabResourceMap.put(R.string.tab_life, R.color.Green_300);
        tabResourceMap.put(64, R.string.tab_louder_speaker);
        tabResourceMap.put(R.string.tab_louder_speaker, R.color.Blue_300);
        tabResourceMap.put(128, R.string.tab_spec);
        tabResourceMap.put(R.string.tab_spec, R.color.Blue_300);
        tabResourceMap.put(256, R.string.tab_introduce);
        tabResourceMap.put(R.string.tab_introduce, R.color.Blue_300);
        tabResourceMap.put(1024, R.string.tab_view);
        tabResourceMap.put(R.string.tab_view, R.color.DeepOrange_300);
        tabResourceMap.put(8192, R.string.tab_group);
        tabResourceMap.put(R.string.tab_group, R.color.Red_500);
        tabResourceMap.put(16384, R.string.tab_activity);
        tabResourceMap.put(R.string.tab_activity, R.color.DeepOrange_500);
    }

    /**
     * Returns null for any value without a case. The set is wider than the tab map: for example, 1
     * and 4096 have names here but no tab.
     */
    public static String getTypeName (int type) {
        String result = null;
        switch (type) {
            case 1:
                result = "NEWS_TYPE_RECOMMEND";
                break;
            case 2:
                result = "NEWS_TYPE_IMPORTANT";
                break;
            case 4:
                result = "NEWS_TYPE_PICTURE";
                break;
            case 32:
                result = "NEWS_TYPE_LIFE";
                break;
            case 16:
                result = "NEWS_TYPE_VIDEO";
                break;
            case 8:
                result = "NEWS_TYPE_PAPER";
                break;
            case 64:
                result = "NEWS_TYPE_LOUDER_SPEAKER";
                break;
            case 256:
                result = "NEWS_TYPE_INTRODUCE";
                break;
            case 128:
                result = "NEWS_TYPE_SPEC";
                break;
            case 512:
                result = "NEW_TYPE_COLLECTION";
                break;
            case 17:
                result = "VERSION_UPDATE_HISTORY";
                break;
            case 1024:
                result = "NEWS_TYPE_VIEW";
                break;
            case 8192:
                result = "NEWS_TYPE_NEWSGROUP";
                break;
            case 3:
                result = "PERSONAL_COMMENT";
                break;
            case 16384:
                result = "NEWS_TYPE_CUSTOMIZED_PAGE";
                break;
            case 65:
                result = "COMMENT_LIST";
                break;
            case 5:
                result = "NOTIFICATION_SYSTEM";
                break;
            case 9:
                result = "NOTIFICATION_COMMENT_REPLY";
                break;
            case 4096:
                result = "NEWS_ADVERTISEMENT";
                break;
        }
        return result;
    }

    /**
     * The key is looked up as given, so a type yields a title id and a title id yields a color id.
     * For example, 4 gives R.string.tab_picture, and passing that back gives R.color.Teal_300.
     * Callers must check for -1 before using the result as a resource id.
     */
    public static int getTabResId(int tabType) {
        if (tabResourceMap.containsKey(tabType)) {
            return tabResourceMap.get(tabType);
        } else {
            return -1;
        }
    }

    /**
     * titleResId must be a title string id so that the lookup yields a color id. An absent key
     * makes get return null, and unboxing that null throws NullPointerException.
     */
    public static int getTabColor(int titleResId, Context context) {
        // The map value is a color resource id, which getColor resolves against the context's
        // resources, so the returned value is a packed color int rather than an id.
        return context.getResources().getColor(tabResourceMap.get(titleResId));
    }
}
