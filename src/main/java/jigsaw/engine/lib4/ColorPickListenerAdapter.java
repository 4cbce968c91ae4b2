/*
 * Relays a chosen colour to the dialog's own colour listener, then closes that dialog.
 */
package jigsaw.engine.lib4;

final class ColorPickListenerAdapter implements ColorListener{

	private PickerDialog dialog;
	
	ColorPickListenerAdapter(PickerDialog d) {
		dialog = d;
	}
	@Override
	public final void onColorChanged(int color) {
		dialog.colorListener.onColorChanged(color);
		dialog.dismiss();
	}

}
