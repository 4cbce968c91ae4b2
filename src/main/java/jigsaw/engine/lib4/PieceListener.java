/*
 * Callbacks a piece observer implements for transform changes and touches, plus a tag.
 */
package jigsaw.engine.lib4;

public interface PieceListener {

	void onPieceChanged(PieceTransform transform);

	boolean onTouch(PieceTransform transform, TouchPath path);

	Object getTag();
}
