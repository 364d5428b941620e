/*
 * Builds and deforms a vertex grid in normalised coordinates. setGridSize must come before init,
 * which fills deformer.points and copies rows and columns into the Deformer. warp and
 * Deformer.update then edit that same array in place, and smooth averages it. Pixel inputs map to
 * [-1, 1] by p / size * 2 - 1 on each axis. Only another init() resets the array.
 */
package com.bravebex.boothcore.mesh;

import com.bravebex.boothcore.utils.ImageDimensions;
import com.bravebex.boothcore.utils.Vec2;

/**
 * A grid of columns x rows cells over a width x height image, to be drawn with
 * Canvas.drawBitmapMesh. deformer.points holds the (rows + 1) * (columns + 1) vertices as x, y
 * pairs in [-1, 1] with y up: vertex (row, col) is at index row * (columns + 1) + col, row 0 at the
 * bottom (y = -1), col 0 at the left (x = -1). Positions and radii handed in are pixels with y up,
 * (0, 0) being the bottom-left pixel. Border vertices never move, so the image edge stays put.
 */
public final class MeshWarper {

	public int rows;
	public int columns;
	public final Deformer deformer;

	private final int width;
	private final int height;
	private ImageDimensions cell;
	private int subdivisions = 1;

	public MeshWarper(int width, int height) {
		this.width = width;
		this.height = height;
		deformer = new Deformer(width, height);
	}

	/** Size of one grid cell in pixels; read by init(). */
	public void setGridSize(ImageDimensions cell) {
		this.cell = cell;
	}

	/** Builds the undeformed grid: width / cell.width columns, height / cell.height rows. */
	public void init() {
		// Integer division drops a partial cell: width 650 with cells of 100 gives 6 columns, and
		// the grid still spans the full [-1, 1].
		columns = width / cell.width;
		rows = height / cell.height;
		float[] points = new float[(rows + 1) * (columns + 1) * 2];
		for (int row = 0; row <= rows; row++) {
			for (int col = 0; col <= columns; col++) {
				int index = (row * (columns + 1) + col) * 2;
				// Example with 6 columns: col 3 lands at -1 + 6/6 = 0, the middle, and col 6 at 1.
				points[index] = -1F + 2F * col / columns;
				points[index + 1] = -1F + 2F * row / rows;
			}
		}
		deformer.points = points;
		deformer.rows = rows;
		deformer.columns = columns;
	}

	/** Number of equal steps a warp is split into. */
	public void setSubdivisions(int subdivisions) {
		this.subdivisions = subdivisions;
	}

	/**
	 * Drags the mesh from `from` to `to`: in each step the points within radius of the current
	 * position move by one step's share of the way, weighted (1 - d^2)^2 by their distance d over
	 * the radius, and the position advances by that share. A point at `from` ends at `to`.
	 */
	public void warp(Vec2 from, Vec2 to, float radius) {
		// A zero radius would divide by zero below, so the warp is skipped.
		if (radius == 0F) {
			return;
		}
		// Converted per axis, so u and v below are pixel distance over the pixel radius and the
		// area of effect is a circle in pixels; radius 50 on width 600 gives 100/600 ≈ 0.167.
		float radiusX = radius * 2F / width;
		float radiusY = radius * 2F / height;
		float fromX = from.x / width * 2F - 1F;
		float fromY = from.y / height * 2F - 1F;
		// Example: from.x 300 and to.x 360 on width 600 map to 0 and 0.2; with 4 subdivisions each
		// step moves 0.05.
		float stepX = (to.x / width * 2F - 1F - fromX) / subdivisions;
		float stepY = (to.y / height * 2F - 1F - fromY) / subdivisions;
		float[] points = deformer.points;
		for (int step = 0; step < subdivisions; step++) {
			// The centre follows the planned path, not any moved vertex, landing at from + k *
			// step for k = 0..subdivisions-1.
			float centreX = fromX + stepX * step;
			float centreY = fromY + stepY * step;
			// Bounds 1..rows-1 and 1..columns-1 are what keep the border vertices out of every
			// edit.
			for (int row = 1; row < rows; row++) {
				for (int col = 1; col < columns; col++) {
					int index = (row * (columns + 1) + col) * 2;
					float u = (points[index] - centreX) / radiusX;
					float v = (points[index + 1] - centreY) / radiusY;
					float d2 = u * u + v * v;
					if (d2 < 1F) {
						// The weight falls smoothly from 1 at the centre to 0 at the rim: at half
						// the radius d2 = 0.25, so the weight is 0.5625 and the point moves 56% of
						// a step.
						float weight = (1F - d2) * (1F - d2);
						points[index] += stepX * weight;
						points[index + 1] += stepY * weight;
					}
				}
			}
		}
	}

	/**
	 * Bulges the mesh around a centre: update() scales the points within radius away from it by
	 * 1 + (strength - 1) * (1 - d)^falloff, d being their distance over the radius, so strength is
	 * the magnification at the centre and the push fades to nothing at the radius.
	 */
	public static final class Deformer {

		public float[] points;

		/**
		 * Copied in by MeshWarper.init(); until then they are 0, so update() touches nothing.
		 */
		int rows;
		int columns;
		private final int width;
		private final int height;
		private Vec2 centre;
		private float radius;
		/**
		 * With the defaults, falloff 1 and strength 1, the factor is exactly 1 and update() leaves
		 * the points unchanged.
		 */
		private float falloff = 1F;
		private float strength = 1F;

		Deformer(int width, int height) {
			this.width = width;
			this.height = height;
		}

		/** Sets the bulge that update() applies (pixels, y up). */
		public void bulge(Vec2 centre, float radius) {
			this.centre = centre;
			this.radius = radius;
		}

		public void setFalloff(float falloff) {
			this.falloff = falloff;
		}

		public void setStrength(float strength) {
			this.strength = strength;
		}

		/** Applies the bulge to points. */
		public void update() {
			// Nothing happens until bulge() has set a centre and a non-zero radius.
			if (centre == null || radius == 0F) {
				return;
			}
			float radiusX = radius * 2F / width;
			float radiusY = radius * 2F / height;
			float centreX = centre.x / width * 2F - 1F;
			float centreY = centre.y / height * 2F - 1F;
			for (int row = 1; row < rows; row++) {
				for (int col = 1; col < columns; col++) {
					int index = (row * (columns + 1) + col) * 2;
					float dx = points[index] - centreX;
					float dy = points[index + 1] - centreY;
					float u = dx / radiusX;
					float v = dy / radiusY;
					float d = (float) Math.sqrt(u * u + v * v);
					if (d < 1F) {
						// Example: strength 2, falloff 1, a point at d = 0.5 gets factor 1 + 1 *
						// 0.5 = 1.5; a strength below 1 pulls points in instead.
						float factor = 1F + (strength - 1F) * (float) Math.pow(1F - d, falloff);
						// Scales the current positions, so each further update() compounds the
						// bulge.
						points[index] = centreX + dx * factor;
						points[index + 1] = centreY + dy * factor;
					}
				}
			}
		}

		/** One pass moving each inner vertex to the mean of its four neighbours; borders stay. */
		public void smooth() {
			// Reads from a copy, so vertices already averaged in this pass don't feed later ones.
			float[] source = points.clone();
			// stride is one row of x, y pairs, so i - stride is the vertex below and i + stride
			// the one above, while i - 2 and i + 2 are left and right on the same axis.
			int stride = (columns + 1) * 2;
			for (int row = 1; row < rows; row++) {
				for (int col = 1; col < columns; col++) {
					int index = (row * (columns + 1) + col) * 2;
					for (int axis = 0; axis < 2; axis++) {
						int i = index + axis;
						points[i] = (source[i - 2] + source[i + 2] + source[i - stride] + source[i + stride]) / 4F;
					}
				}
			}
		}
	}
}
