/*
 * Copies each event's pointers into fixed buffers and feeds them to a TouchPath. When a second
 * finger lands it starts a pinch, whose scale follows the path's length relative to its starting
 * value. The transform and path it reports to the PieceListener are the same objects every time.
 */
package jigsaw.engine.lib4;

import android.view.MotionEvent;

/**
 * Two-finger pinch: scales the listener's transform by the change of the fingers' span.
 */
final class ScaleGestureHandler {
    private PieceListener listener;
    private TouchPath path = new TouchPath();
    private PieceTransform transform = new PieceTransform();
    private float startSpan, startScale;
    private boolean pinching = false;
    /**
     * Room for 20 pointers; any beyond that are ignored.
     */
    private float[] xs = new float[20], ys = new float[20], pressures = new float[20];
    private int[] ids = new int[20];

    ScaleGestureHandler(PieceListener l) {
        listener = l;
    }

    /**
     * True from the second finger down until the last finger is up; other touches are left to
     * the caller.
     */
    final boolean handleTouch(MotionEvent event) {
        int count = Math.min(event.getPointerCount(), 20);
        for (int i=0; i<count; i++) {
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
            pressures[i] = event.getPressure(i);
            ids[i] = event.getPointerId(i);
        }
        int action = event.getActionMasked();
        // An up or a cancel ends the whole gesture.
        boolean lastUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // The flag before the event time tells the path whether any finger stays down.
        TouchPath.update(path, count, xs, ys, pressures, ids, action, !lastUp, event.getEventTime());

        // Only the step from one finger to two starts a pinch; a third finger carries on the
        // current pinch.
        if (action == MotionEvent.ACTION_POINTER_DOWN && count == 2) {
            // Reports the transform before recording its scale as the starting scale.
            listener.onPieceChanged(transform);
            startSpan = path.getLength();
            startScale = transform.getScale();
            pinching = true;
            return true;
        }
        if (!pinching) return false;
        // Requiring startSpan above 0 guards the division. Example: a start span of 100 at scale 1
        // and a span of 150 now give scale 1.5.
        if (action == MotionEvent.ACTION_MOVE && path.isMultiTouch() && startSpan > 0) {
            transform.set(transform.x, transform.y, startScale * path.getLength() / startSpan,
                    transform.scaleX, transform.scaleY, transform.angle);
            listener.onTouch(transform, path);
        }
        // Still returns true on the final up, so the caller does not treat that up as a one-finger
        // touch.
        if (lastUp) pinching = false;
        return true;
    }
}
