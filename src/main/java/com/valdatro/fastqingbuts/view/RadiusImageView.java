/*
 * An AppCompatImageView that clips its drawing to a rectangle whose four corners can each have
 * their own radius. init reads the radii from RadiusImageView styled attributes, and any unset
 * corner falls back to the shared radius. onLayout stores the view's size in width and height.
 * onDraw builds the rounded path from those fields before the image is drawn.
 */
package com.valdatro.fastqingbuts.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.valdatro.fastqingbuts.R;

/**
 * <pre>
 *     desc   : 圆角图片控件
 * </pre>
 */
public class RadiusImageView extends AppCompatImageView {

    public int radius, topLeftRadius, topRightRadius,
            bottomRightRadius, bottomLeftRadius,
            unsetValue = 0;
    public float width, height;

    /**
     * The one- and two-argument constructors chain down to the three-argument one, which already
     * calls init; init therefore runs up to three times, and each run re-reads the same attributes
     * and gets the same radii.
     */
    public RadiusImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        // Below API 18 the view is drawn in software, where clipPath is supported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadiusImageView);
        // Dimensions are read as whole pixels; 0 stands for unset.
        radius = a.getDimensionPixelOffset(R.styleable.RadiusImageView_radius, unsetValue);
        topLeftRadius = a.getDimensionPixelOffset(R.styleable.RadiusImageView_leftTopRadius, unsetValue);
        topRightRadius = a.getDimensionPixelOffset(R.styleable.RadiusImageView_rightTopRadius, unsetValue);
        bottomRightRadius = a.getDimensionPixelOffset(R.styleable.RadiusImageView_rightBottomRadius, unsetValue);
        bottomLeftRadius = a.getDimensionPixelOffset(R.styleable.RadiusImageView_leftBottomRadius, unsetValue);
        // A corner left at 0 takes the shared radius; e.g. radius 16 with only leftTopRadius 4
        // gives corners 4, 16, 16, 16. An explicit 0 cannot be told apart from unset.
        if (unsetValue == topLeftRadius) {
            topLeftRadius = radius;
        }
        if (unsetValue == topRightRadius) {
            topRightRadius = radius;
        }
        if (unsetValue == bottomRightRadius) {
            bottomRightRadius = radius;
        }
        if (unsetValue == bottomLeftRadius) {
            bottomLeftRadius = radius;
        }
        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The clip is applied only if the width holds the larger left plus the larger right radius
        // (>=) and the height strictly exceeds the larger top plus the larger bottom radius;
        // otherwise the image is drawn unclipped. E.g. corners 4, 16, 16, 16 need width >= 32 and
        // height > 32.
        int topMaxRadius = Math.max(topLeftRadius, bottomLeftRadius) + Math.max(topRightRadius, bottomRightRadius);
        int bottomMaxRadius = Math.max(topLeftRadius, topRightRadius) + Math.max(bottomLeftRadius, bottomRightRadius);
        if (width >= topMaxRadius && height > bottomMaxRadius) {
            // The path runs clockwise from the top edge; each corner is a quadratic curve with its
            // control point on the rectangle's corner.
            Path path = new Path();
            path.moveTo(topLeftRadius, 0);
            path.lineTo(width - topRightRadius, 0);
            path.quadTo(width, 0, width, topRightRadius);
            path.lineTo(width, height - bottomRightRadius);
            path.quadTo(width, height, width - bottomRightRadius, height);
            path.lineTo(bottomLeftRadius, height);
            path.quadTo(0, height, 0, height - bottomLeftRadius);
            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first layout both sizes are 0, and since the height test is strict, onDraw
        // never clips then.
        width = getWidth();
        height = getHeight();
    }
}
