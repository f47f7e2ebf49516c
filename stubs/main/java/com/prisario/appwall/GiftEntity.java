package com.prisario.appwall;

/**
 * Stand-in for a gift wall entry (an app the gift wall promotes), which is not part of this
 * build. The gift wall fills its values; since there is no gift wall, none is ever made, and only
 * the installed flag can be changed by the project's code.
 */
public class GiftEntity {
    private String key;
    private String packageName;
    private String title;
    private String description;
    private String iconPath;
    private String posterPath;
    private boolean posterReady;
    private boolean installed;

    public String getKey() {
        return key;
    }


    public String getPackageName() {
        return packageName;
    }


    public String getTitle() {
        return title;
    }


    public String getDescription() {
        return description;
    }


    public String getIconPath() {
        return iconPath;
    }


    public String getPosterPath() {
        return posterPath;
    }


    /** True once the poster file is fully downloaded. */
    public boolean isPosterReady() {
        return posterReady;
    }


    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
