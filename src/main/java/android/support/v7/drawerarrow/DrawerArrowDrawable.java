/*
 * Draws the three-bar navigation icon, which morphs into a back arrow as the public progress field
 * moves from 0 to 1. The constructor reads colour, stroke thickness, gap, sizes and the spin flag
 * from the theme's DrawerArrowToggle style once. draw then interpolates every bar length, offset
 * and angle linearly by progress, builds one Path centred on the origin, and moves and rotates the
 * canvas before stroking it. setFlipped, setAlpha and setColorFilter change state that draw reads,
 * and then request a redraw.
 */
package android.support.v7.drawerarrow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;

public class DrawerArrowDrawable
        extends Drawable {
    /**
     * Angle between each head bar and the shaft once progress reaches 1.
     */
    private static final float arrowAngle = (float) Math.toRadians(45);
    /**
     * The Paint used to draw the three bars.
     */
    private final Paint paint = new Paint();
    /**
     * The Path used to draw the three bars.
     */
    private final Path arrowPath = new Path();
    /**
     * The current progress of the arrow.
     */
    public float progress;
    /**
     * The length of the bars when they are parallel.
     */
    private float barLength;
    /**
     * The length of the arrow head
     */
    private float arrowHeadLength;
    /**
     * The length of the arrow shaft
     */
    private float arrowShaftLength;
    /**
     * The vertical offset of the two angled bars.
     */
    private float barOffset;
    /**
     * The gap between the bars.
     */
    private float gap;
    /**
     * The side length of the drawable.
     */
    private final int size;
    /**
     * When true, draw rotates the whole icon with progress; when false, it only turns the icon 180
     * degrees if flipToPoint is set.
     */
    private boolean spin;
    /**
     * Read only when spin is on, where draw XORs it with flipToPoint to pick the rotation sign.
     */
    private boolean flipped = false;
    /**
     * Decides flipToPoint in draw: 0 never, 1 always, 3 when layout direction is 0, and any other
     * value, including this default 2, when layout direction is 1.
     */
    private int mode = 2;

    public DrawerArrowDrawable(Context context) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.MITER);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setAntiAlias(true);
        // Attributes come from the DrawerArrowToggle styleable, via the drawerArrowStyle theme
        // attribute, with the base AppCompat toggle style as fallback; missing dimensions read as
        // 0.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        int color = typedArray.getColor(R.styleable.DrawerArrowToggle_color, 0);
        if (color != this.paint.getColor()) {
            this.paint.setColor(color);
            invalidateSelf();
        }
        float f = typedArray.getDimension(R.styleable.DrawerArrowToggle_thickness, 0);
        if (this.paint.getStrokeWidth() != f) {
            this.paint.setStrokeWidth(f);
            // Half the stroke times cos 45°; a 2px stroke gives about 0.707. draw uses it to trim
            // the middle bar and to pull the angled bars in, so their stroke ends meet the shaft.
            this.barOffset = ((float) (f / 2.0f * Math.cos(arrowAngle)));
            invalidateSelf();
        }
        boolean spinBars = typedArray.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true);
        if (this.spin != spinBars) {
            this.spin = spinBars;
            invalidateSelf();
        }
        f = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0f));
        if (f != this.gap) {
            this.gap = f;
            invalidateSelf();
        }
        this.size = typedArray.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        this.barLength = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0f));
        this.arrowHeadLength = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0f));
        this.arrowShaftLength = typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0f);
        // Every attribute is read before this call, because the array must not be used after
        // recycle.
        typedArray.recycle();
    }

    public final void setFlipped(boolean flipped) {
        if (this.flipped != flipped) {
            this.flipped = flipped;
            invalidateSelf();
        }
    }

    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        boolean flipToPoint;
        switch (mode) {
            case 0:
                flipToPoint = false;
                break;
            case 1:
                flipToPoint = true;
                break;
            case 3:
                flipToPoint = DrawableCompat.getLayoutDirection(this) == 0;
                break;
            default:
                flipToPoint = DrawableCompat.getLayoutDirection(this) == 1;
                break;
        }
        // Each head bar is the diagonal of a square whose side is arrowHeadLength; a side of 6
        // gives sqrt(72), about 8.49.
        float arrowHeadBarLength = (float) Math.sqrt(this.arrowHeadLength * this.arrowHeadLength * 2.0f);
        float startLength = this.barLength;
        // Lengths move from barLength at progress 0 to their arrow values at 1; with barLength 18,
        // arrowShaftLength 16 and progress 0.5, the shaft is 17.
        float headBarLength = startLength + (arrowHeadBarLength - startLength) * this.progress;
        float shaftStartLength = this.barLength;
        float shaftLength = shaftStartLength + (this.arrowShaftLength - shaftStartLength) * this.progress;
        float middleBarCut = Math.round(0.0f + (this.barOffset - 0.0f) * this.progress);
        float rotation = 0.0f + (arrowAngle - 0.0f) * this.progress;
        float rotateStart;
        if (flipToPoint) {
            rotateStart = 0.0f;
        } else {
            rotateStart = -180.0f;
        }
        // With flipToPoint the canvas turns from 0 to 180 degrees; without it, from -180 to 0, so
        // the icon always ends a half turn from where it started.
        float canvasRotate = ((flipToPoint ? 180.0f : 0.0f) - rotateStart) * this.progress + rotateStart;
        float arrowWidth = Math.round(headBarLength * Math.cos(rotation));
        float arrowHeight = Math.round(headBarLength * Math.sin(rotation));
        this.arrowPath.rewind();
        float barDistance = this.gap + this.paint.getStrokeWidth();
        // The outer bars start one gap plus stroke above and below the middle bar, then slide to
        // -barOffset, crossing the centre so they meet at the shaft's end.
        float topBottomOffset = barDistance + (-this.barOffset - barDistance) * this.progress;
        // All three bars start at this left end of the shaft, so the head bars converge on the
        // shaft's tip.
        float arrowEdge = -shaftLength / 2.0f;
        this.arrowPath.moveTo(arrowEdge + middleBarCut, 0.0f);
        this.arrowPath.rLineTo(shaftLength - middleBarCut * 2.0f, 0.0f);
        this.arrowPath.moveTo(arrowEdge, topBottomOffset);
        this.arrowPath.rLineTo(arrowWidth, arrowHeight);
        this.arrowPath.moveTo(arrowEdge, -topBottomOffset);
        this.arrowPath.rLineTo(arrowWidth, -arrowHeight);
        this.arrowPath.close();
        canvas.save();
        float strokeWidth = this.paint.getStrokeWidth();
        // Centres the bars vertically, with the free space rounded down to an even number: for
        // height 24, stroke 2 and gap 3, (24-6-6)/4*2 is 6, plus 3 plus 3 gives 12.
        float yOffset = (float) ((float) ((int) (bounds.height() - 3.0f * strokeWidth - this.gap * 2.0f) / 4 * 2)
                + (strokeWidth * 1.5 + this.gap));
        canvas.translate(bounds.centerX(), yOffset);
        // The rotation sign flips when exactly one of flipToPoint and flipped is true.
        if (this.spin) {
            canvas.rotate((flipToPoint ^ this.flipped ? -1 : 1) * canvasRotate);
        } else if (flipToPoint) {
            canvas.rotate(180.0f);
        }
        canvas.drawPath(this.arrowPath, this.paint);
        canvas.restore();
    }

    /**
     * Both intrinsic dimensions return drawableSize from the style, so the drawable is square.
     */
    public int getIntrinsicHeight() {
        return this.size;
    }

    public int getIntrinsicWidth() {
        return this.size;
    }

    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since anti-aliased strokes leave partly transparent
        // pixels.
        return -3;
    }

    public void setAlpha(int alpha) {
        if (alpha != this.paint.getAlpha()) {
            this.paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
