/*
 * Holds one equalizer setting: a preset index, a display name and five band levels. It can be
 * passed between Android components as a Parcelable. The two factory methods differ only in name
 * and preset index and leave every level at zero. copy gives an instance whose level array is
 * separate from this one.
 */
package com.prisario.mediaplayer.equalizer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An effect on a piece of audio
 * 
 */
public class Effect implements Parcelable {
    private int presetIndex;

    private String name;

    /**
     * The public constructor fixes the length at five, while the Parcel constructor keeps whatever
     * length was written.
     */
    private final int[] bandLevels;

    public Effect() {
        bandLevels = new int[5];
    }

    public static Effect createCustom() {
        Effect ae = new Effect();
        ae.name = "Custom";
        ae.presetIndex = 1;
        return ae;
    }

    /**
     * The flat preset (id 5, all bands at 0), for when no stored preset can be read.
     */
    public static Effect getDefault() {
        Effect ae = new Effect();
        ae.name = "Flat";
        ae.presetIndex = 5;
        return ae;
    }

    public Effect copy() {
        Effect ae = new Effect();
        ae.presetIndex = presetIndex;
        ae.name = name;
        // setBandLevels copies the values one by one into the new instance's own array, so later
        // edits to either Effect do not affect the other.
        if (this.bandLevels != null) ae.setBandLevels(bandLevels);
        return ae;
    }

    public int getBandLevel(int idx) {
        // An index of 5 or more returns 0 instead of reading the array.
        if (idx < 5) return bandLevels[idx];
        return 0;
    }

    public int[] getBandLevels() {
        // Returns the live array, so writes through it change this Effect directly.
        return bandLevels;
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    public String getName() {
        return name;
    }

    public void setBandLevel(int idx, int level) {
        // An index past the end is ignored; for example, idx 7 on a five-entry array changes
        // nothing.
        if (idx < bandLevels.length) bandLevels[idx] = level;
    }

    public void setBandLevels(int[] bandLevels) {
        // Entries beyond this array's length are dropped by setBandLevel, so a six-entry input
        // sets only the first five.
        for (int i = 0; i < bandLevels.length; i++)
                this.setBandLevel(i, bandLevels[i]);
    }

    public void setPresetIndex(int index) {
        this.presetIndex = index;
    }

    public void setName(String name) {
        this.name = name;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.presetIndex);
        dest.writeString(this.name);
        dest.writeIntArray(this.bandLevels);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: preset index, name, then
     * levels.
     */
    protected Effect(Parcel in) {
        this.presetIndex = in.readInt();
        this.name = in.readString();
        this.bandLevels = in.createIntArray();
    }

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel source) {
            return new Effect(source);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
}
