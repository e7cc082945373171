/*
 * Places children in rows from the left and starts a new row when the next child would pass the
 * right padding. onMeasure and onLayout walk the children with the same wrap rule, so the laid-out
 * positions match the measured height; both skip GONE children.
 */
package com.telroria.zm.wszj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子 View 从左到右排，一行放不下时换到下一行。
 */
public class WordWrapView extends ViewGroup {

    // 子 View 之间的横向和纵向间距，10dp
    private int spacing;

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width always takes the size given in the spec; only the height is computed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 放不下就换行（每行至少放一个）
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // Example with width 300 px, no padding, spacing 30 px and children 120 px wide: the
            // first child sits at 0 and x becomes 150; the second fits at 150 (150 + 120 = 270)
            // and x becomes 300; the third would end at 420, so it starts a new row at y = line
            // height + 30.
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // resolveSize keeps the computed height unless the parent's spec caps it or fixes it.
        int height = y + lineHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width rather than the measured spec, then applies the same wrap rule
        // as onMeasure.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
