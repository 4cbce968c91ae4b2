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
		this.scale = scale;
		float flScale;
		if(this.scale == 0.0F) {
			flScale = 1.0F;
		} else {
			flScale = this.scale;
		}

		this.scale = flScale;
		this.flipped = false;
		this.scaleX = 1.0F;
		this.scaleY = 1.0F;
		this.locked = false;
		this.angle = 0.0F;
	}

	protected final void set(float x, float y, float scale, float scaleX, float scaleY, float angle) {
		this.x = x;
		this.y = y;
		float newScale;
		if(scale == 0.0F) {
			newScale = 1.0F;
		} else {
			newScale = scale;
		}

		this.scale = newScale;
		float newScaleX;
		if(scaleX == 0.0F) {
			newScaleX = 1.0F;
		} else {
			newScaleX = scaleX;
		}

		this.scaleX = newScaleX;
		float newScaleY;
		if(scaleY == 0.0F) {
			newScaleY = 1.0F;
		} else {
			newScaleY = scaleY;
		}

		this.scaleY = newScaleY;
		this.angle = angle;
	}

	public final float getScale() {
		float result;
		if(!this.hasScale) {
			result = 1.0F;
		} else {
			result = this.scale;
		}


		return result;
	}
}
