/*
 * Holds one grid item's views and position; the click listener reads it back from the view tag.
 */
package jigsaw.engine.lib4;

import android.widget.FrameLayout;
import android.widget.ImageView;

public final class ItemHolder {
    public FrameLayout container;
    public GradTextView label;
    public int position;
    public ImageView thumbnail;
    public ImageView badge;
}
