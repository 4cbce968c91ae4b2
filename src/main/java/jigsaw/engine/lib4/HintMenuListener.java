/*
 * Menu-item handler that asks the puzzle board to show a hint, then invalidates the view so it
 * redraws; returning true consumes the click.
 */
package jigsaw.engine.lib4;

import android.view.MenuItem;

final class HintMenuListener implements MenuItem.OnMenuItemClickListener{

	private  PuzzleView view;
	
	HintMenuListener(PuzzleView v) {
		view= v;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		view.board.showHint();
		view.invalidate();
		return true;
	}

}
