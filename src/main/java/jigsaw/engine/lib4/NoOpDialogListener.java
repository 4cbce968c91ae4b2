/*
 * Dialog button handler whose click method has an empty body, so a click adds no work.
 */
package jigsaw.engine.lib4;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener{

	private PuzzleLib lib;
	
	NoOpDialogListener(PuzzleLib l) {
		lib = l;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
