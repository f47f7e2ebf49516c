/*
 * A view that draws an icon above a centered text label and tints both for the selected or normal
 * state. It serves as one tab of SingleSelectGroup. Properties come from XML attributes or from
 * the setters that SingleSelectGroup calls on a view built with null attrs. onSizeChanged
 * prebuilds a two-line, end-ellipsized StaticLayout at the view's width. onDraw uses that layout
 * when the one-line label is wider than the view, and it also asks the parent group to grow.
 */
package com.prisario.music.view.select;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import com.ezmusicplayer.demo.R;

import res.DrawableLoader;

import util.ColorUtils;
import util.DensityUtil;

import app.styleables.StyleableIds;

public class VerticalItemView extends View {
    private Drawable iconDrawable;
    private int iconSize;
    private String text;
    private float textSize;
    private int verticalSpacing;
    private ColorStateList tintList;
    private int setId;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint textPaint;
    private StaticLayout textLayout;


    /**
     * Attribute indices in StyleableIds.verticalItemViewAttrs: 0 icon, 1 icon size, 2 spacing, 3
     * text, 4 text size, 5 tint.
     */
    public VerticalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        if (attrs != null) {
            final TypedArray typedArray = getResources().obtainAttributes(attrs, StyleableIds.verticalItemViewAttrs);
            int res = typedArray.getResourceId(0, 0);
            iconSize = typedArray.getDimensionPixelSize(1, 0);
            textSize = typedArray.getDimension(4, 0);
            text = typedArray.getString(3);
            verticalSpacing = typedArray.getDimensionPixelOffset(2, 0);
            ColorStateList colorList = typedArray.getColorStateList(5);
            typedArray.recycle();

            if (res != 0) {
                iconDrawable = DrawableLoader.getDrawable(context, res);
            }
            if (colorList != null) {
                setTintList(colorList);
            }
        }
        // With null attrs, textSize is still 0 here, so setmTextSize must be called before
        // drawing.
        paint.setTextSize(textSize);
    }

    public int getSetId() {
        return setId;
    }


    /**
     * The icon's top is centered within the bottom_tab_height dimension, not the current view
     * height. The icon therefore stays put when the parent grows to 84 dp.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int contentCenterX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        // Stack height of icon, gap and one text line. Example: at density 3 with 24 dp, 6 dp and
        // 12 sp, it is 72 + 18 + 36 = 126 px.
        int contentHeight = (int) (iconSize + verticalSpacing + textSize);
        int contentTop = getPaddingTop() + (((int) getContext().getResources().getDimension(R.dimen.bottom_tab_height) - getPaddingTop() - getPaddingBottom() - contentHeight ) / 2);
        if (iconDrawable != null) {
            iconDrawable.setBounds(contentCenterX - iconSize / 2, contentTop, contentCenterX + iconSize / 2,
                    contentTop + iconSize);
            iconDrawable.setState(isSelected() ? ColorUtils.STATE_SELECTED : ColorUtils.STATE_NORMAL);
            iconDrawable.getCurrent().draw(canvas);
        }
        if (text != null) {
            // Vertical middle of the one-line label, centered within the real view height.
            // DensityUtil.getBaseline converts it to a baseline for drawText.
            float textY = getPaddingTop() + (((getHeight() - getPaddingTop() - getPaddingBottom() - contentHeight) /2)) + iconSize + verticalSpacing + (textSize / 2f);
            if (tintList != null) {
                paint.setColor(tintList.getColorForState(isSelected() ? ColorUtils.STATE_SELECTED : ColorUtils.STATE_NORMAL, Color.WHITE));
            } else {
                paint.setColor(Color.WHITE);
            }
            // An overflowing label grows the parent bar once and switches to the wrapped layout.
            // This requires the parent to be a SingleSelectGroup.
            if (paint.measureText(text) > getMeasuredWidth()) {
                if (getParent() != null) {
                    ((SingleSelectGroup) getParent()).applyLayoutOnce();
                }
                // The StaticLayout was built with textPaint, so setting its color here sets the
                // color of the wrapped text.
                textPaint.setColor(tintList != null
                        ? tintList.getColorForState(isSelected() ? ColorUtils.STATE_SELECTED : ColorUtils.STATE_NORMAL, Color.WHITE)
                        : Color.WHITE);
                // Moves the canvas so the layout's first line starts right under the icon and
                // spacing. The layout's width matches the view, so ALIGN_CENTER centers each line.
                canvas.translate(0, contentTop + iconSize + verticalSpacing);
                textLayout.draw(canvas);
            } else {
                // The paint is center-aligned, so x is the content center.
                canvas.drawText(text, contentCenterX, DensityUtil.getBaseline(paint, textY), paint);
            }
        }
    }

    /**
     * Rebuilt on each resize at the new width. text must be set before the first layout, and a
     * text change after sizing is not reflected in the wrapped layout until the next resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
// 创建StaticLayout的构造器
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, getMeasuredWidth());
// 设置省略方式、行间距和是否包含额外的行首行尾空间
        builder.setEllipsize(TextUtils.TruncateAt.END).setLineSpacing(0f, 1f).setIncludePad(false);
// 设置最大行数和对齐方式
        builder.setMaxLines(2).setAlignment(Layout.Alignment.ALIGN_CENTER);
// 构建StaticLayout对象
        textLayout = builder.build();
    }

    public void setSetId(int setId) {
        this.setId = setId;
    }

    /**
     * Wrapping through DrawableCompat lets the tint apply on every API level. An icon set later
     * with setmIconDrawable does not get this tint.
     */
    public void setTintList(ColorStateList tintList) {
        this.tintList = tintList;
        if (iconDrawable != null) {
            iconDrawable = DrawableCompat.wrap(iconDrawable);
            DrawableCompat.setTintList(iconDrawable, tintList);
        }
        postInvalidate();
    }

    public void setmIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public void setmIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setmText(String text) {
        this.text = text;
    }

    /**
     * Keeps both paints and the height calculation in onDraw in step, since the one-line and
     * wrapped paths use different paints.
     */
    public void setmTextSize(float textSize) {
        this.textSize = textSize;
        paint.setTextSize(textSize);
        textPaint.setTextSize(textSize);
    }

    public void setmVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
