/*
 * Menu-item handler that calls share on the library's static instance and returns true to consume
 * the click.
 */
package jigsaw.engine.lib4;

import android.view.MenuItem;

final class ShareMenuListener implements MenuItem.OnMenuItemClickListener{

	private  PuzzleView view;
	
	ShareMenuListener(PuzzleView v) {
		view= v;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		PuzzleLib.instance.share();
		return true;
	}

}
