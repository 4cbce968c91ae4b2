/*
 * Draws one piece's cut bitmap at the board's zoom and offset, turned in quarter turns about the
 * cell's centre.
 */
package jigsaw.engine.lib4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One jigsaw piece: its group, rotation, world position and cut bitmap.
 */
final class PieceDrawer {
    /**
     * One paint is shared by every piece; bitmap filtering smooths the scaling and rotation.
     */
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    int group;
    int rotation;
    float x, y;
    int row, column;
    Bitmap bitmap;
    private PuzzleBoard board;

    PieceDrawer(PuzzleBoard b) {
        board = b;
    }

    /**
     * (x, y) is the top-left of the cell; the bitmap is the cell plus a sixth of it on each side,
     * so its margin is an eighth of its width and its centre is the cell's centre.
     */
    final void draw(Canvas canvas) {
        // Example: a 120 cell gets a 160 bitmap, so the margin is 20 and the cell's centre sits 60
        // from (x, y).
        float marginX = bitmap.getWidth() / 8f;
        float marginY = bitmap.getHeight() / 8f;
        // Save and restore keep each piece's transforms from carrying over to the next piece.
        canvas.save();
        canvas.translate(board.toViewX(x), board.toViewY(y));
        // Scaling after the translation leaves the view position unscaled while zooming the bitmap
        // itself.
        canvas.scale(board.zoom, board.zoom);
        canvas.rotate(rotation * 90, bitmap.getWidth() / 2f - marginX, bitmap.getHeight() / 2f - marginY);
        canvas.drawBitmap(bitmap, -marginX, -marginY, paint);
        canvas.restore();
    }
}
