/*
 * Builds a closed outline clockwise: the top runs left to right, then the right side runs down,
 * the bottom right to left and the left side up. Each side is straight or carries a tab.
 */
package jigsaw.engine.lib4;

import android.graphics.Path;

/**
 * Outline of a piece in its bitmap: the w x h cell starts at (w/6, h/6). A side of 0 is straight,
 * +1 a tab outward and -1 the same tab inward, which stays within the sixth left around the cell.
 */
final class JigsawEdgePath {

    static Path buildPath(float w, float h, int top, int right, int bottom, int left) {
        float x0 = w / 6, y0 = h / 6, x1 = x0 + w, y1 = y0 + h;
        Path path = new Path();
        path.moveTo(x0, y0);
        // The last two numbers are the side's outward unit normal. Screen y grows downward, so the
        // top side's outward direction is (0, -1).
        side(path, x0, y0, x1, y0, 0, -1, top);
        side(path, x1, y0, x1, y1, 1, 0, right);
        side(path, x1, y1, x0, y1, 0, 1, bottom);
        side(path, x0, y1, x0, y0, -1, 0, left);
        path.close();
        return path;
    }

    /**
     * The tab is symmetric about the middle of the side, so both pieces at an edge trace the
     * same curve whichever way they run along it.
     */
    private static void side(Path path, float ax, float ay, float bx, float by, float nx, float ny, int shape) {
        if (shape != 0) {
            // Both tables are fractions of the side's length. along places each point between the
            // ends, out pushes it along the normal, and both tables mirror about the middle.
            float[] along = {0.4f, 0.42f, 0.3f, 0.5f, 0.7f, 0.58f, 0.6f};
            float[] out = {0f, 0.04f, 0.15f, 0.15f, 0.15f, 0.04f, 0f};
            float dx = bx - ax, dy = by - ay;
            // Multiplying by shape makes -1 push the same points inward. Example: w 120 with a
            // right tab reaches x 140 + 0.15 * 120 = 158, inside the bitmap's edge at 160.
            float len = (float) Math.sqrt(dx * dx + dy * dy) * shape;
            float[] pts = new float[14];
            for (int i=0; i<7; i++) {
                pts[i * 2] = ax + dx * along[i] + nx * out[i] * len;
                pts[i * 2 + 1] = ay + dy * along[i] + ny * out[i] * len;
            }
            // Runs straight to the tab's base, then two cubics cross the bulge back to the base on
            // the far side, before the closing straight run to b.
            path.lineTo(pts[0], pts[1]);
            path.cubicTo(pts[2], pts[3], pts[4], pts[5], pts[6], pts[7]);
            path.cubicTo(pts[8], pts[9], pts[10], pts[11], pts[12], pts[13]);
        }
        path.lineTo(bx, by);
    }
}
