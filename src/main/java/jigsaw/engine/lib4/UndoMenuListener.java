/*
 * Menu-item handler that calls undo on the board and invalidates the view; returning true consumes
 * the click.
 */
package jigsaw.engine.lib4;

import android.view.MenuItem;

final class UndoMenuListener implements MenuItem.OnMenuItemClickListener{

	private  PuzzleView view;
	
	UndoMenuListener(PuzzleView v) {
		view= v;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		view.board.undo();
		view.invalidate();
		return true;
	}

}
