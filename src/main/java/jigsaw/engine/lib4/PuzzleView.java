/*
 * Owns the single PuzzleBoard and passes drawing, touches and size changes to it.
 */
package jigsaw.engine.lib4;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the board and hands it the touches and the view's size.
 */
final class PuzzleView extends View {
    PuzzleBoard board = new PuzzleBoard();

    PuzzleView(Context context) {
        super(context);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // A pictureId of 0 means no puzzle is loaded, so nothing is drawn.
        if (board.pictureId != 0) board.draw(canvas);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean wasSolved = board.solved;
        board.onTouch(event);
        // Comparing the state before and after the touch shows the solved dialog once, on the
        // touch that completes the puzzle.
        if (!wasSolved && board.solved) PuzzleLib.instance.showSolved();
        invalidate();
        return true;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        board.setViewSize(w, h);
        // Refits only a loaded puzzle; the size is stored either way for the next load.
        if (board.pictureId != 0) board.fitToView();
    }
}
