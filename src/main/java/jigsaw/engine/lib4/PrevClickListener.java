/*
 * Click handler that moves the library's pager back to the previous page.
 */
package jigsaw.engine.lib4;

import android.view.View;

final class PrevClickListener implements View.OnClickListener{

	private PuzzleLib lib;
	
	PrevClickListener(PuzzleLib l) {
		lib = l;
	}
	@Override
	public final void onClick(View view) {
		lib.pager.previous();
	}

}
