/*
 * Click handler that asks the puzzle library to reload; the clicked view is ignored.
 */
package jigsaw.engine.lib4;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    private PuzzleLib lib;

    ReloadClickListener(PuzzleLib l) {
        this.lib = l;
    }

    @Override
    public final void onClick(View view) {
        this.lib.reload();
    }
}
