/*
 * Callback through which a color picker reports the newly selected color value.
 */
package jigsaw.engine.lib4;

public interface ColorListener {

	void onColorChanged(int color);
}
