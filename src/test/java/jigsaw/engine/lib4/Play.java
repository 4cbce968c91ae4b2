/*
 * Drives PuzzleLib under Robolectric for the tests. start builds the activity and drains the main
 * looper, and pick opens a picture. touch, menu, solve and piece then act on lib.puzzleView and
 * its board, so a picture must be picked first. Results are read only through what the board
 * saves.
 */
package jigsaw.engine.lib4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** What the tests do as a player: start, pick, touch, use the menu, and read what the board saved. */
final class Play {

    static PuzzleLib start() {
        PuzzleLib lib = Robolectric.buildActivity(PuzzleLib.class).setup().get();
        idle();
        return lib;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GridView grid(PuzzleLib lib) {
        ViewGroup content = lib.findViewById(android.R.id.content);
        // Assumes the list layout: the content's first child is a ViewGroup whose first child is
        // the GridView. After a pick the first child is backgroundView instead, so call this only
        // while the list shows.
        return (GridView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Picks the thumbnail at a position of the page shown, with pieces laid in a grid. */
    static void pick(PuzzleLib lib, int position) {
        // Set before the click, so the picture it opens is laid out in the grid that the tests'
        // coordinates expect.
        lib.debugLayout = true;
        GridView grid = grid(lib);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    static void touch(PuzzleLib lib, int action, float... xy) {
        // xy holds x, y pairs, one pointer each, with an id equal to its index: (75, 200, 225,
        // 200) gives two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        lib.puzzleView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Touches the world point (x, y) of the board. */
    static void touchWorld(PuzzleLib lib, int action, float x, float y) {
        touch(lib, action, lib.puzzleView.board.toViewX(x), lib.puzzleView.board.toViewY(y));
    }

    static void menu(PuzzleLib lib, String title) {
        RoboMenu menu = new RoboMenu(lib);
        lib.onCreateOptionsMenu(menu);
        assertTrue(lib.onPrepareOptionsMenu(menu));
        RoboMenuItem item = menu.findMenuItem(title);
        item.click();
        // Items with id 0 get only click(). The rest are also passed to onOptionsItemSelected, as
        // the activity would receive them.
        if (item.getItemId() != 0) lib.onOptionsItemSelected(item);
    }

    static void solve(PuzzleLib lib) {
        for (int i = 0; i < 100 && !lib.puzzleView.board.solved; i++) menu(lib, Messages.hint);
        assertTrue(lib.puzzleView.board.solved);
    }

    /** A piece as the board saves it: x, y, rotation, group. */
    static float[] piece(PuzzleLib lib, int p) {
        PuzzleBoard board = lib.puzzleView.board;
        // Saves first, so the preferences hold the board's current state rather than its last
        // save.
        board.saveState();
        SharedPreferences prefs = lib.getPreferences(Context.MODE_PRIVATE);
        String key = board.pictureId + "_fishka" + p;
        return new float[] {prefs.getFloat(key + "X", -1), prefs.getFloat(key + "Y", -1),
                prefs.getInt(key + "Rotate", -1), prefs.getInt(key + "Collection", -1)};
    }
}
