/*
 * Dialog showing a color wheel that starts at the given color and forwards picks through an
 * adapter to the stored ColorListener.
 */
package jigsaw.engine.lib4;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public final class PickerDialog extends Dialog {
    ColorListener colorListener;
    private int initialColor;

    public PickerDialog(Context context, ColorListener colorListener, int initialColor) {
        super(context);
        this.colorListener = colorListener;
        this.initialColor = initialColor;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The wheel is built only in onCreate, so initialColor must be set by the constructor.
        setContentView(new ColorWheelView(getContext(), new ColorPickListenerAdapter(this), this.initialColor));
    }
}
