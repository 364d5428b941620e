/*
 * A Region subclass whose only role is to make the protected four-argument constructor public, so
 * callers can place a region at any y.
 */
package com.bravebex.boothcore.utils;

/**
 * A region at any position: (x, y) is its top-left corner.
 */
public final class Rectangle extends Region {

	public Rectangle(float x, float y, float width, float height) {
		super(x, y, width, height);
	}
}
