/*
 * Paints label text with a top-to-bottom gradient over a small black drop shadow.
 */
package jigsaw.engine.lib4;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * A label whose text is painted with a vertical two-colour gradient.
 */
public final class GradTextView extends TextView {

    public GradTextView(Context context) {
        super(context);
        setShadowLayer(2, 1, 1, Color.BLACK);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every size change because the gradient is fixed in pixels from 0 to the
        // height h. CLAMP holds the end colours beyond that span.
        getPaint().setShader(new LinearGradient(0, 0, 0, h, Color.WHITE, 0xFFFFC107, Shader.TileMode.CLAMP));
    }
}
