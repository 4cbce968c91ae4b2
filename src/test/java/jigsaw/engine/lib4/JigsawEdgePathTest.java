/*
 * Checks a right tab's outline against the left socket of the cell beside it, using bounds and
 * regions clipped to a 400 square.
 */
package jigsaw.engine.lib4;

import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The outline of a piece: a tab stays in the sixth around the cell and fills its neighbour's socket. */
@RunWith(RobolectricTestRunner.class)
public class JigsawEdgePathTest {

    private static Region region(Path path) {
        Region region = new Region();
        region.setPath(path, new Region(0, 0, 400, 400));
        return region;
    }

    @Test
    public void tabFitsTheNeighboursSocket() {
        float w = 120;
        Path tab = JigsawEdgePath.buildPath(w, w, 0, 1, 0, 0);
        RectF bounds = new RectF();
        tab.computeBounds(bounds, true);
        // With w 120 the cell spans 20 to 140, so the tab must pass 150 yet stay within 160.
        assertTrue(bounds.right > w / 6 + w + 10 && bounds.right <= w / 6 + w + w / 6);
        // The other three sides stay straight along the cell.
        assertTrue(bounds.left == w / 6 && bounds.top == w / 6 && bounds.bottom == w / 6 + w);

        Path socket = JigsawEdgePath.buildPath(w, w, 0, 0, 0, -1);
        // Shifting by w lines up the socket cell's left side with the tab cell's right side at x
        // 140.
        socket.offset(w, 0);
        Region overlap = region(tab);
        overlap.op(region(socket), Region.Op.INTERSECT);
        // No pixel lies in both pieces.
        assertTrue(overlap.isEmpty());
        // This rectangle spans both cells, 20 to 260 across and 20 to 140 down. Nothing is left
        // after removing both pieces, so together they fill it with no gap.
        Region gaps = new Region(20, 20, 260, 140);
        gaps.op(region(tab), Region.Op.DIFFERENCE);
        gaps.op(region(socket), Region.Op.DIFFERENCE);
        assertTrue(gaps.isEmpty());
    }
}
