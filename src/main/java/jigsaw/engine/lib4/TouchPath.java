/*
 * Snapshot of a touch gesture with up to 20 pointers, filled by update and queried for center,
 * span, pressure, pinch length and angle. Only the first two pointers feed the derived values.
 * Length and angle are computed on first request and cached until the next update clears their
 * flags.
 */
package jigsaw.engine.lib4;

final public class TouchPath {
	int action;
	float spanX;
	float spanY;
	boolean multiTouch;
	float pressure;
	boolean pressed;
	float[] xs = new float[20];
	float[] ys = new float[20];
	float[] pressures = new float[20];
	int[] pointerIds = new int[20];
	int pointerCount;
	long timestamp;
	private float cachedLength;
	private float cachedAngle;
	boolean lengthValid;
	boolean angleValid;
	boolean lengthCached;
	private float cachedLengthSq;
	public float centerX;
	public float centerY;

	/**
	 * count must be between 1 and 20, the array size; xs[0] is read even for a single touch.
	 */
	static void update(TouchPath path, int count, float[] xs, float[] ys, float[] pressures, int[] pointerIds,
			int action, boolean pressed, long timestamp) {
		path.timestamp = timestamp;
		path.action = action;
		path.pointerCount = count;
		for(int i = 0; i < count; i++) {
			path.xs[i] = xs[i];
			path.ys[i] = ys[i];
			path.pressures[i] = pressures[i];
			path.pointerIds[i] = pointerIds[i];
		}

		path.pressed = pressed;
		path.multiTouch = count >= 2;
		if(path.multiTouch) {
			path.centerX = (xs[0] + xs[1]) * 0.5F;
			path.centerY = (ys[0] + ys[1]) * 0.5F;
			path.pressure = (pressures[0] + pressures[1]) * 0.5F;
			path.spanX = Math.abs(xs[1] - xs[0]);
			path.spanY = Math.abs(ys[1] - ys[0]);
		} else {
			path.centerX = xs[0];
			path.centerY = ys[0];
			path.pressure = pressures[0];
			path.spanY = 0.0F;
			path.spanX = 0.0F;
		}

		// derived values are recomputed lazily
		path.angleValid = false;
		path.lengthValid = false;
		path.lengthCached = false;
	}

	public final boolean isMultiTouch() {
		return this.multiTouch;
	}

	public final float getSpanX() {
		return this.multiTouch ? this.spanX : 0.0F;
	}

	public final float getSpanY() {
		return this.multiTouch ? this.spanY : 0.0F;
	}

	public final float getLength() {
		if(!this.lengthValid) {
			float lengthSq;
			// lengthCached keeps the squared span; for a single touch the old squared value is
			// reused, but the result below is forced to 0.
			if(this.multiTouch && !this.lengthCached) {
					this.cachedLengthSq = this.spanX * this.spanX + this.spanY * this.spanY;
					this.lengthCached = true;
					lengthSq = this.cachedLengthSq;
			} else {
				lengthSq = this.cachedLengthSq;
			}

			float root;
			if(lengthSq == 0.0F) {
				root = 0.0F;
			} else {
				// integer square root on a fixed-point value with 8 fractional bits
				int remainder = (int)(lengthSq * 256.0F);
				int result = 0;
				for(int bit = 15; bit >= 0; --bit) {
					// Digit-by-digit square root, where trial << bit equals (result + 2^bit)^2 -
					// result^2; for example, spans 3 and 4 give 25, remainder 6400, result 80.
					int trial = (result << 1) + (1 << bit);
					if(remainder >= trial << bit) {
						result += 1 << bit;
						remainder -= trial << bit;
					}
				}

				// Dividing by 16 undoes the 256 scale under the root, so 80 becomes 5.0 and roots
				// have 1/16 resolution.
				root = result / 16.0F;
			}

			float length = 0.0F;
			// Length is never below the larger span, which covers rounding down in the fixed-point
			// root.
			if(this.multiTouch) {
				length = root;
				if(root < this.spanX) {
					length = this.spanX;
				}

				if(length < this.spanY) {
					length = this.spanY;
				}
			}

			this.cachedLength = length;
			this.lengthValid = true;
		}

		return this.cachedLength;
	}

	public final float getAngle() {
		if(!this.angleValid) {
			float angle;
			if(!this.multiTouch) {
				angle = 0.0F;
			} else {
				// Radians in (-pi, pi] from pointer 0 to pointer 1.
				angle = (float)Math.atan2(this.ys[1] - this.ys[0], this.xs[1] - this.xs[0]);
			}

			this.cachedAngle = angle;
			this.angleValid = true;
		}

		return this.cachedAngle;
	}

	public final boolean isPressed() {
		return this.pressed;
	}

	public final long getTimestamp() {
		return this.timestamp;
	}
}
