/*
 * A small float vector with public mutable x and y, made through of. The operations build on one
 * another, for example distance uses subtract and length, and normalize uses length. None of them
 * alters its inputs.
 */
package com.bravebex.boothcore.utils;

/**
 * A 2D point or vector. The static helpers never change their arguments; each returns a new Vec2.
 */
public final class Vec2 {

	public float x;
	public float y;

	/** (0, 0). */
	public Vec2() {
	}

	public static Vec2 of(float x, float y) {
		Vec2 v = new Vec2();
		v.x = x;
		v.y = y;
		return v;
	}

	public static Vec2 add(Vec2 a, Vec2 b) {
		return of(a.x + b.x, a.y + b.y);
	}

	/** a - b. */
	public static Vec2 subtract(Vec2 a, Vec2 b) {
		return of(a.x - b.x, a.y - b.y);
	}

	public static Vec2 scale(Vec2 v, float factor) {
		return of(v.x * factor, v.y * factor);
	}

	public static float length(Vec2 v) {
		// (3, 4) gives 5. The root is taken in double and narrowed to float.
		return (float) Math.sqrt(v.x * v.x + v.y * v.y);
	}

	public static float distance(Vec2 a, Vec2 b) {
		return length(subtract(a, b));
	}

	public static Vec2 midpoint(Vec2 a, Vec2 b) {
		return of((a.x + b.x) / 2F, (a.y + b.y) / 2F);
	}

	/** Unit vector along v; the zero vector stays zero. */
	public static Vec2 normalize(Vec2 v) {
		float length = length(v);
		// An exact zero test: a very short vector that is not zero is still divided, and so
		// stretched to length 1.
		if (length == 0F) {
			return of(0F, 0F);
		}
		return of(v.x / length, v.y / length);
	}

	/** v turned a quarter turn: (-y, x). With y up that is counter-clockwise, with y down clockwise. */
	public static Vec2 perpendicular(Vec2 v) {
		return of(-v.y, v.x);
	}

	/** Direction of v in radians, atan2(y, x). */
	public static float angle(Vec2 v) {
		// atan2 takes y first, and its results lie in (-pi, pi]; (0, 1) gives pi/2.
		return (float) Math.atan2(v.y, v.x);
	}
}
