package app.styleables;

import com.ezmusicplayer.demo.R;

/**
 * The attribute sets the custom views read from their layout attributes. Each array lists the
 * attributes in the order of the indices its view reads; the ids ascend in that order (see
 * res/values/attrs_styleables.xml).
 */
public final class StyleableIds {

    /** SingleSelectGroup: 0 visible item count. */
    public static final int[] singleSelectGroupAttrs = {
            R.attr.visibleCount
    };

    /**
     * VerticalItemView: 0 icon, 1 icon size, 2 spacing between icon and text, 3 text,
     * 4 text size, 5 tint colour list.
     */
    public static final int[] verticalItemViewAttrs = {
            R.attr.viIcon,
            R.attr.viIconSize,
            R.attr.viSpacing,
            R.attr.viText,
            R.attr.viTextSize,
            R.attr.viTint
    };

    /**
     * VideoCutRangeView: 0 left handle, 1 scroll indicator, 2 indicator height, 3 indicator gap,
     * 4 mask colour, 5 indicator colour, 6 playhead line width, 7 border colour, 8 border width,
     * 9 right handle.
     */
    public static final int[] videoCutRangeViewAttrs = {
            R.attr.cutLeftHandle,
            R.attr.cutScrollIndicator,
            R.attr.cutIndicatorHeight,
            R.attr.cutIndicatorGap,
            R.attr.cutMaskColor,
            R.attr.cutIndicatorColor,
            R.attr.cutLineWidth,
            R.attr.cutBorderColor,
            R.attr.cutBorderWidth,
            R.attr.cutRightHandle
    };

    /**
     * Holds only the arrays. Reordering an array changes the index each view reads, and
     * obtainStyledAttributes expects the ids ascending.
     */
    private StyleableIds() {
    }
}
