/*
 * Draws its image clipped to a rounded rectangle covering the whole view.
 */
package com.telroria.zm.wszj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角 ImageView：把画布裁成圆角矩形后再画图片。
 */
public class RoundedImageView extends ImageView {

    private Path mPath = new Path();
    private RectF mRectF = new RectF();
    // 圆角半径，10dp
    private float radius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp in pixels: at density 3 the corner radius is 30 px.
        radius = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is rebuilt from the current size on every draw, so a resized view stays
        // rounded; the clip must come before super.onDraw.
        mRectF.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRectF, radius, radius, Path.Direction.CW);
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
