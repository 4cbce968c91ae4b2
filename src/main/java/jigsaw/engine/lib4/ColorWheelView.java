/*
 * Draws a sweep-gradient ring with a filled disc inside it, sized from the screen density, and
 * turns touches into colours. A touch anywhere outside the disc, on the ring or not, recolours the
 * disc with the hue for the touch's angle. Lifting a finger inside the disc reports the disc's
 * colour to the listener given at construction.
 */
package jigsaw.engine.lib4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue ring around a disc in the current colour: touching the ring picks the hue under the
 * finger, touching the disc hands the current colour to the listener.
 */
final class ColorWheelView extends View {
    /**
     * Seven stops with the first repeated at the end, so the gradient and hueAt both close the
     * turn without a seam; hueAt depends on this length.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

    private ColorListener listener;
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius, centerRadius;

    ColorWheelView(Context context, ColorListener l, int initialColor) {
        super(context);
        listener = l;
        float density = context.getResources().getDisplayMetrics().density;
        // The outer radius is 100 dp and the disc radius 32 dp; at a density of 2 these are 200
        // and 64 pixels.
        radius = 100 * density;
        centerRadius = 32 * density;
        // The gradient is centred on (0, 0) because onDraw translates the canvas to the view's
        // centre before drawing.
        ringPaint.setShader(new SweepGradient(0, 0, HUES, null));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(32 * density);
        centerPaint.setColor(initialColor);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view is always a square whose side is twice the
        // radius.
        setMeasuredDimension((int) (radius * 2), (int) (radius * 2));
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.translate(radius, radius);
        // Moves the stroke's centre line in by half its width, so the ring's outer edge meets the
        // view's edge.
        float r = radius - ringPaint.getStrokeWidth() / 2;
        canvas.drawOval(-r, -r, r, r, ringPaint);
        canvas.drawCircle(0, 0, centerRadius, centerPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - radius, y = event.getY() - radius;
        // Only a finger lifted inside the disc reports a colour; down and move events there do
        // nothing.
        if (Math.hypot(x, y) <= centerRadius) {
            if (event.getAction() == MotionEvent.ACTION_UP) listener.onColorChanged(centerPaint.getColor());
        } else {
            // atan2 returns -pi to pi. Dividing by a full turn and adding 1 to negative values
            // maps it onto 0 to 1, running clockwise on screen because y grows downward.
            float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
            if (unit < 0) unit += 1;
            centerPaint.setColor(hueAt(unit));
            invalidate();
        }
        return true;
    }

    /**
     * The colour the sweep gradient shows at unit (0 to 1) of a turn, clockwise from the right.
     */
    private static int hueAt(float unit) {
        // Example: unit 0.25 gives p 1.5, so i is 1 and the fraction is 0.5, halfway between
        // HUES[1] and HUES[2]. At unit 1, p is 6, so i is clamped to 5 with fraction 1 and the
        // result is HUES[6], with no read past the array.
        float p = unit * (HUES.length - 1);
        int i = Math.min((int) p, HUES.length - 2);
        p -= i;
        int c0 = HUES[i], c1 = HUES[i + 1];
        // Color.rgb always sets alpha to 0xFF, whatever the stops hold.
        return Color.rgb(Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * p),
                Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * p),
                Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * p));
    }
}
