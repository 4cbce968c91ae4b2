/*
 * Grid click handler that reads the tapped view's ItemHolder tag and selects the picture at the
 * holder's stored position.
 */
package jigsaw.engine.lib4;

import android.view.View;
import android.widget.AdapterView;

final class ThumbnailItemClickListener implements AdapterView.OnItemClickListener{

	private PuzzleLib lib;
	
	ThumbnailItemClickListener(PuzzleLib l) {
		lib = l;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View item, int position,
			long id) {
		ItemHolder h = (ItemHolder)item.getTag();
		lib.selectPicture(h.position);
	}

}
