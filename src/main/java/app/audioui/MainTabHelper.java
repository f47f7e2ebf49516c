/*
 * Maps tab types 0 to 4 to title and icon resources, and stores the main screen's tab order and
 * visibility as one preference string. saveTabList writes five "type,flag" pairs joined by ';'.
 * loadTabList reads that format, and also a ';'-free value of five comma-separated types, all
 * shown. A missing value or a wrong entry count yields the default tabs. loadVisibleTabList builds
 * on loadTabList and drops the hidden tabs.
 */
package app.audioui;

import android.content.Context;
import android.util.Log;

import com.ezmusicplayer.demo.R;

import app.music.MusicPreferences;

import util.AppHolder;
import util.ListUtils;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页Tab帮助类
 */

public abstract class MainTabHelper {

    /**
     * Types 0 to 4 each have their own title; any other value, negatives included, gets the
     * folders title.
     */
    public static int getTabTitleRes(int tabType) {
        switch (tabType) {
            case 0:
                return R.string.tracks;
            case 1:
                return R.string.albums;
            case 2:
                return R.string.artists;
            case 3:
                return R.string.genres;
            case 4:
                return R.string.playlists;
            default:
                return R.string.folders;

        }
    }

    /**
     * @return 所有tab名称, 以","分隔
     */
    public static String getTabNames() {
        Context context = AppHolder.getInstance().getContext();
        StringBuilder builder = new StringBuilder();
        // Only types 0 to 4 are joined, with ", " between titles and nothing after the last, so
        // the result has four separators.
        for (int i = 0; i < 5; i++) {
            builder.append(context.getString(getTabTitleRes(i)));
            if (i != 4) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }


    /**
     * 返回默认的tab列表
     */
    public static List<TabItem> createDefaultTabs() {
        // A new list on every call, types 0 to 4 in order and all visible, so callers may change
        // it freely.
        List<TabItem> newList = new ArrayList<>(5);
        newList.add(new TabItem(0, true));
        newList.add(new TabItem(1, true));
        newList.add(new TabItem(2, true));
        newList.add(new TabItem(3, true));
        newList.add(new TabItem(4, true));
        return newList;
    }


    /**
     * 加载当前tab列表
     */
    public static List<TabItem> loadTabList() {
        List<TabItem> result = new ArrayList<>(5);
        try {
            String value = MusicPreferences.getInstance().getMainTabs();
            if (value != null) {
                String delim = ";";
                // A ';' marks the "type,flag;..." format that saveTabList writes. Without one, the
                // value is read as five bare types.
                if (value.contains(delim)) {
                    String[] itemArray = value.split(delim);
                    // 不处理少于5个以及大于5个的情况
                    if (itemArray.length == 5) {
                        for (String item : itemArray) {
                            String[] settings = item.split(",");
                            // 不处理各个tab的type无法2个分割的情况,使用默认tab配置返回
                            if (settings.length != 2) {
                                return createDefaultTabs();
                            }
                            int tabType = Integer.parseInt(settings[0]);
                            // Any non-zero flag counts as visible, so "3,2" gives a shown genres
                            // tab and "3,0" a hidden one.
                            boolean visible = Integer.parseInt(settings[1]) != 0;
                            result.add(new TabItem(tabType, visible));
                        }
                    }
                } else {
                    String[] itemArray = value.split(",");
                    // For example, "0,1,2,3,4" gives five visible tabs. Any other count leaves
                    // result empty, and the defaults are returned below.
                    if (itemArray.length == 5) {
                        for (String item : itemArray) {
                            int tabType = Integer.parseInt(item);
                            result.add(new TabItem(tabType, true));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception is swallowed. Entries added before the failing one stay in result and
            // are returned.
            if (Logger.enabled) {
                e.printStackTrace();
            }
        }
        // Empty here covers a null preference, a wrong entry count, and a failure on the first
        // entry.
        if (result.isEmpty()) {
            return createDefaultTabs();
        }
        return result;
    }


    /**
     * 读取可见的tab列表
     */
    public static List<TabItem> loadVisibleTabList() {
        // loadTabList always returns a list built on this call, so removing hidden tabs does not
        // affect what is stored.
        List<TabItem> tabList = loadTabList();
        ListUtils.removeIf(tabList, new ListUtils.Condition<TabItem>() {
            @Override
            public boolean matches(TabItem val) {
                return !val.visible;
            }
        });
        return tabList;
    }


    /**
     * @param list 需要保存的tab列表
     */
    public static void saveTabList(List<TabItem> list) {
        // Only lists of exactly five are written, the one count loadTabList accepts back. Anything
        // else is dropped, with an error logged.
        if (list == null || list.size() != 5) {
            if (Logger.enabled) {
                Log.e("MainTabHelper", "saveTabList failed!");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            TabItem tabItem = list.get(i);
            // For example, all shown except artists gives "0,1;1,1;2,0;3,1;4,1".
            builder.append(tabItem.tabType).append(",").append(tabItem.visible ? 1 : 0);
            if (i != list.size() - 1) {
                builder.append(";");
            }
        }
        MusicPreferences.getInstance().setMainTabs(builder.toString());
    }

    /**
     * One tab's type and visibility. The icon and title are fixed from the type when the item is
     * built, and the type cannot change afterwards.
     */
    public static final class TabItem {

        private int tabType;
        public boolean visible;
        private int titleRes;
        private int iconRes;

        public TabItem(int tabType, boolean visible) {
            this.tabType = tabType;
            this.visible = visible;
            initResources();
        }

        private void initResources() {
            // An unknown type gets the library icon with the albums title, while getTabTitleRes
            // gives folders for the same value.
            switch (tabType) {
                case 0:
                    iconRes = R.drawable.vector_bottom_tab_tracks;
                    titleRes = R.string.tracks;
                    break;
                case 1:
                    iconRes = R.drawable.vector_bottom_tab_album;
                    titleRes = R.string.albums;
                    break;
                case 2:
                    iconRes = R.drawable.vector_bottom_tab_artist;
                    titleRes = R.string.artists;
                    break;
                case 3:
                    iconRes = R.drawable.vector_bottom_tab_genres;
                    titleRes = R.string.genres;
                    break;
                case 4:
                    iconRes = R.drawable.vector_bottom_tab_playlist;
                    titleRes = R.string.playlists;
                    break;
                default:
                    iconRes = R.drawable.vector_bottom_tab_library;
                    titleRes = R.string.albums;
                    break;
            }
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTabType() {
            return tabType;
        }

        public int getTitleRes() {
            return titleRes;
        }

        /**
         * Two items are equal when both type and visibility match; the resources follow from the
         * type.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TabItem tabItem = (TabItem) o;
            return tabType == tabItem.tabType &&
                    visible == tabItem.visible;
        }
    }
}
