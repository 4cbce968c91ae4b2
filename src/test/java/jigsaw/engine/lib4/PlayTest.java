/*
 * Plays picture 1001 end to end through Play. Each test starts a fresh activity, picks the first
 * thumbnail and acts by touch or menu. It checks pieces only through the x, y, rotation and group
 * the board saves. Touches are given in world coordinates, where the centre of piece p sits 60
 * inside its grid corner.
 */
package jigsaw.engine.lib4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playing picture 1001 (5 x 4 pieces of 120), laid in a grid: piece p at 132 x its column and
 * row.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * TILE is a piece's side and STEP the grid pitch, which leaves 12 between laid-out pieces.
     */
    private static final float TILE = 120, STEP = 132;

    private static void drag(PuzzleLib lib, float x, float y, float dx, float dy) {
        Play.touchWorld(lib, MotionEvent.ACTION_DOWN, x, y);
        // Advances the looper clock 300 ms between press and move, running anything the press
        // posted with that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Play.touchWorld(lib, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        Play.touchWorld(lib, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void draggedPieceSnapsToItsNeighbourTapTurnsTheGroupHintsSolve() {
        PuzzleLib lib = Play.start();
        Play.pick(lib, 0);
        drag(lib, 60, 60, 2000, 2000);
        // Piece 1 starts at (132, 0), and this move puts it at (2125, 1995), 5 off the spot right
        // of piece 0. It must snap to (2120, 2000) and join piece 0's group.
        drag(lib, STEP + 60, 60, 2000 + TILE + 5 - STEP, 2000 - 5);
        float[] first = Play.piece(lib, 0), right = Play.piece(lib, 1);
        assertArrayEquals(new float[] {2000, 2000, 0, first[3]}, first, 0.01f);
        assertNotEquals(0, first[3], 0);
        assertArrayEquals(new float[] {2000 + TILE, 2000, 0, first[3]}, right, 0.01f);

        // A tap on piece 0 turns the whole group: piece 1 swings from right of it to below it, at
        // (2000, 2120) with rotation 1, while loose piece 2 stays at 0.
        Play.touchWorld(lib, MotionEvent.ACTION_DOWN, 2060, 2060);
        Play.touchWorld(lib, MotionEvent.ACTION_UP, 2060, 2060);
        assertArrayEquals(new float[] {2000, 2000 + TILE, 1, first[3]}, Play.piece(lib, 1), 0.01f);
        assertEquals(1, Play.piece(lib, 0)[2], 0);
        assertEquals(0, Play.piece(lib, 2)[2], 0);

        Play.solve(lib);
        for (int p = 1; p < 20; p++) assertEquals(Play.piece(lib, 0)[3], Play.piece(lib, p)[3], 0);
    }

    @Test
    public void undoPutsAMovedPieceBackAndRestartLoosensAllAndClearsTheRating() {
        PuzzleLib lib = Play.start();
        // A stored rating of 3 lets the test see restart reset it to 0.
        lib.getPreferences(Context.MODE_PRIVATE).edit().putInt("1001Rate", 3).commit();
        Play.pick(lib, 0);
        // Piece 19 is column 4, row 3, with its corner at (528, 396). Dragged 300 right, it sits
        // at x 828 until undo.
        drag(lib, 4 * STEP + 60, 3 * STEP + 60, 300, 0);
        assertEquals(4 * STEP + 300, Play.piece(lib, 19)[0], 0.01);
        Play.menu(lib, Messages.undo);
        assertArrayEquals(new float[] {4 * STEP, 3 * STEP, 0, 0}, Play.piece(lib, 19), 0.01f);

        Play.menu(lib, Messages.hint);
        assertNotEquals(0, Play.piece(lib, 0)[3], 0);
        Play.menu(lib, Messages.restart);
        assertEquals(0, lib.getPreferences(Context.MODE_PRIVATE).getInt("1001Rate", -1));
        for (int p = 0; p < 20; p++) assertEquals(0, Play.piece(lib, p)[3], 0);
    }

    @Test
    public void pinchAndMenuZoomAndDraggingEmptySpacePans() {
        PuzzleLib lib = Play.start();
        Play.pick(lib, 0);
        PuzzleBoard board = lib.puzzleView.board;
        float centre = lib.puzzleView.getWidth() / 2f;
        // This is the distance of world x 0 from the view centre. A pinch from 100 to 150 apart
        // should scale it by 1.5.
        float before = board.toViewX(0) - centre;
        Play.touch(lib, MotionEvent.ACTION_DOWN, 100, 200);
        Play.touch(lib, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        Play.touch(lib, MotionEvent.ACTION_MOVE, 75, 200, 225, 200);
        Play.touch(lib, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 75, 200, 225, 200);
        Play.touch(lib, MotionEvent.ACTION_UP, 75, 200);
        assertEquals(before * 1.5f, board.toViewX(0) - centre, 1);

        // x is 40 past piece 4's right edge, so the drag hits empty space. It pans the board by
        // the 40 view pixels of the up point.
        float x = board.toViewX(4 * STEP + TILE + 40), y = board.toViewY(60), left = board.toViewX(0);
        Play.touch(lib, MotionEvent.ACTION_DOWN, x, y);
        Play.touch(lib, MotionEvent.ACTION_MOVE, x + 20, y);
        Play.touch(lib, MotionEvent.ACTION_UP, x + 40, y);
        assertEquals(left + 40, board.toViewX(0), 0.01);
        assertEquals(0, Play.piece(lib, 4)[3], 0);

        Play.menu(lib, Messages.actualSize);
        assertEquals(1, board.zoom, 0);
        Play.menu(lib, Messages.zoomIn);
        // From actual size, zoom in gives 1.1 and zoom out returns to 1.
        assertEquals(1.1f, board.zoom, 0.001);
        Play.menu(lib, Messages.zoomOut);
        assertEquals(1, board.zoom, 0.001);
    }

    private static Map<String, ?> saved(PuzzleLib lib) {
        // Copies getAll before removeIf, since the preferences' own map must not be changed.
        Map<String, Object> map = new TreeMap<String, Object>(lib.getPreferences(Context.MODE_PRIVATE).getAll());
        map.keySet().removeIf(k -> !k.startsWith("1001"));
        return map;
    }

    @Test
    public void reopenedPictureComesBackAsLeft() {
        PuzzleLib lib = Play.start();
        Play.pick(lib, 0);
        Play.menu(lib, Messages.hint);
        Play.touchWorld(lib, MotionEvent.ACTION_DOWN, 2 * STEP + 60, 60);
        Play.touchWorld(lib, MotionEvent.ACTION_UP, 2 * STEP + 60, 60);
        lib.onBackPressed();
        Map<String, ?> left = saved(lib);
        assertEquals(2, left.get("1001Vis19"));

        // Reopening and leaving again without a move must save exactly what was left.
        Play.pick(lib, 0);
        lib.onBackPressed();
        assertEquals(left, saved(lib));
    }
}
