/*
 * Click handler that advances the library's pager to the next page.
 */
package jigsaw.engine.lib4;

import android.view.View;

final class NextClickListener implements View.OnClickListener{

	private PuzzleLib lib;
	
	NextClickListener(PuzzleLib l) {
		lib = l;
	}
	@Override
	public final void onClick(View view) {
		lib.pager.next();
	}

}
