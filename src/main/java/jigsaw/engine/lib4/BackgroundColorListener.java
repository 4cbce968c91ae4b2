/*
 * Saves a chosen color as the background preference, then applies it immediately to the puzzle
 * library's background view.
 */
package jigsaw.engine.lib4;

import android.preference.PreferenceManager;

final class BackgroundColorListener implements ColorListener{

	private PuzzleLib lib;
	
	BackgroundColorListener(PuzzleLib l) {
		lib = l;
	}
	@Override
	public final void onColorChanged(int col) {
		PreferenceManager.getDefaultSharedPreferences(PuzzleLib.instance).edit().putInt("bgColor", col).commit();
		lib.backgroundView.setBackgroundColor(col);
	
	}

}
