/*
 * Mutable position, scale and rotation of a puzzle piece; zero scales are stored as 1 so no factor
 * vanishes.
 */
package jigsaw.engine.lib4;

final public class PieceTransform {
    float scale;
    float x;
    float y;
    float scaleX;
    float scaleY;
    float angle;
    boolean hasScale;
    boolean locked;
    boolean flipped;

	public final void reset(float x, float y, float scale) {
		this.x = x;
		this.y = y;
		this.hasScale = true;
		this.scale = scale == 0.0F ? 1.0F : scale;
		this.flipped = false;
		this.scaleX = 1.0F;
		this.scaleY = 1.0F;
		this.locked = false;
		this.angle = 0.0F;
	}

	/**
	 * Unlike reset, leaves hasScale, locked and flipped unchanged.
	 */
	protected final void set(float x, float y, float scale, float scaleX, float scaleY, float angle) {
		this.x = x;
		this.y = y;
		this.scale = scale == 0.0F ? 1.0F : scale;
		this.scaleX = scaleX == 0.0F ? 1.0F : scaleX;
		this.scaleY = scaleY == 0.0F ? 1.0F : scaleY;
		this.angle = angle;
	}

	public final float getScale() {
		// Only reset sets hasScale, so before the first reset this returns 1 whatever scale holds.
		return this.hasScale ? this.scale : 1.0F;
	}
}
