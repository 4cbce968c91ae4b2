/*
 * Menu-item handler that resets the board's puzzle and invalidates the view to redraw; returning
 * true consumes the click.
 */
package jigsaw.engine.lib4;

import android.view.MenuItem;

final class RestartMenuListener implements MenuItem.OnMenuItemClickListener{

	private  PuzzleView view;
	
	RestartMenuListener(PuzzleView v) {
		view= v;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		view.board.resetPuzzle();
		view.invalidate();
		return true;
	}

}
