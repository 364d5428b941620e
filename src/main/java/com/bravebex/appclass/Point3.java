/*
 * Plain mutable colour holder; the no-argument constructor leaves all three channels at 0.
 */
package com.bravebex.appclass;

/**
 * An RGB colour with one int per channel (0 to 255).
 */
public class Point3 {

	public int red;
	public int green;
	public int blue;

	public Point3() {
	}

	public Point3(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
