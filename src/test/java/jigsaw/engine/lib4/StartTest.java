/*
 * Checks the picture list PuzzleLib opens with: pages of thumbnails turned by the button row, and
 * a picture picked, hinted and left with back, after which its saved percent shows in its label.
 * item reads the ItemHolder tag of a grid child. press clicks every button in the row whose text
 * matches.
 */
package jigsaw.engine.lib4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: PuzzleLib launched as the phone does, its picture list, and a picture picked and left. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static ItemHolder item(PuzzleLib lib, int i) {
        return (ItemHolder) Play.grid(lib).getChildAt(i).getTag();
    }

    private static void press(PuzzleLib lib, String label) {
        // The button row is the second child of the grid's parent.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) Play.grid(lib).getParent()).getChildAt(1);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (label.equals(((android.widget.Button) buttons.getChildAt(i)).getText().toString()))
                buttons.getChildAt(i).performClick();
        Play.idle();
    }

    @Test
    public void listShowsPagesOfThumbnails() {
        PuzzleLib lib = Play.start();
        GridView grid = Play.grid(lib);
        // Six fit on a page. The second page holds 2, with item 1 at position 7, so there are 8
        // pictures, and next on the last page stays there.
        assertEquals(6, grid.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(i, item(lib, i).position);
            assertEquals("0%", item(lib, i).label.getText().toString());
            assertNotNull(item(lib, i).thumbnail.getDrawable());
            assertEquals(View.GONE, item(lib, i).badge.getVisibility());
        }
        press(lib, Messages.next);
        assertEquals(2, grid.getChildCount());
        assertEquals(7, item(lib, 1).position);
        press(lib, Messages.next);
        assertEquals(2, grid.getChildCount());
        press(lib, Messages.previous);
        assertEquals(6, grid.getChildCount());
        assertEquals(0, item(lib, 0).position);
    }

    @Test
    public void pickedPictureIsSavedOnBackAndListedWithItsPercent() {
        PuzzleLib lib = Play.start();
        Play.pick(lib, 1);
        assertSame(lib.backgroundView, ((ViewGroup) lib.findViewById(android.R.id.content)).getChildAt(0));
        // Position 1 of the first page opens picture 1002.
        assertEquals(1002, lib.puzzleView.board.pictureId);
        Play.menu(lib, Messages.hint);

        lib.onBackPressed();
        // Drains the work posted by back before the saved percent and the labels are read.
        Play.idle();
        int percent = lib.getPreferences(Context.MODE_PRIVATE).getInt("1002Percent", -1);
        // One hint leaves it strictly between 0 and 100.
        assertEquals(true, percent > 0 && percent < 100);
        assertEquals(percent + "%", item(lib, 1).label.getText().toString());
        assertEquals("0%", item(lib, 0).label.getText().toString());
    }
}
