/*
 * Checks rendering helpers on tiny inputs: a MeshWarper warp that moves one vertex to its target
 * while the border vertices stay put, Rectangle.scaled growing a box about its centre and clipping
 * it to the image, and ImageAdjuster ignoring transparent pixels when it measures and corrects
 * tone.
 */
package com.bravebex.appclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bravebex.boothcore.mesh.MeshWarper;
import com.bravebex.boothcore.utils.ImageDimensions;
import com.bravebex.boothcore.utils.Rectangle;
import com.bravebex.boothcore.utils.Region;
import com.bravebex.boothcore.utils.Vec2;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the bald render rests on: the mesh warp (pixels, y up), regions clipped to the image, and measures of their visible pixels. */
@RunWith(RobolectricTestRunner.class)
public class RenderRulesTest {

	@Test
	public void warpMovesTheVertexAtFromToToAndKeepsTheBorder() {
		MeshWarper mesh = new MeshWarper(200, 100);
		mesh.setGridSize(new ImageDimensions(10, 10));
		mesh.init();
		// Cloned before the warp, because points is the very array the warp changes.
		float[] before = mesh.deformer.points.clone();
		mesh.setSubdivisions(5);
		// radius reaches past every edge
		mesh.warp(Vec2.of(60, 30), Vec2.of(80, 45), 150);
		float[] after = mesh.deformer.points;
		int vertex = (3 * (mesh.columns + 1) + 6) * 2; // row 3 (y 30 from the bottom), column 6
		// The deformer stores points from -1 to 1: 80 of 200 wide gives -0.2, and 45 of 100 high
		// gives -0.1.
		assertEquals(80F / 200 * 2 - 1, after[vertex], 1e-3F);
		assertEquals(45F / 100 * 2 - 1, after[vertex + 1], 1e-3F);
		for (int row = 0; row <= mesh.rows; row++) {
			for (int col = 0; col <= mesh.columns; col++) {
				// Border vertices are compared with zero tolerance: the 150 radius reaches them,
				// yet they must not move.
				if (row == 0 || col == 0 || row == mesh.rows || col == mesh.columns) {
					int i = (row * (mesh.columns + 1) + col) * 2;
					assertArrayEquals(new float[] {before[i], before[i + 1]}, new float[] {after[i], after[i + 1]}, 0F);
				}
			}
		}
	}

	@Test
	public void scaledRegionIsClippedToTheImage() {
		// Doubled about its centre (45, 25), the 10 x 10 box becomes 20 x 20 starting at (35, 15).
		assertRegion(35, 15, 20, 20, new Rectangle(40, 20, 10, 10).scaled(2F, 100, 100));
		// The box sticks out past the top and the right, so clipping to the 100 x 50 image leaves
		// x 90 to 100 and y 0 to 15.
		assertRegion(90, 0, 10, 15, new Rectangle(90, -5, 20, 20).scaled(1F, 100, 50));
		// A box lying wholly beyond the 100-wide image is left with zero width.
		assertEquals(0F, new Rectangle(120, 10, 10, 10).scaled(1F, 100, 100).size.x, 0F);
	}

	@Test
	public void adjusterMeasuresOnlyTheVisiblePixels() {
		Bitmap image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888); // transparent
		image.setPixel(3, 0, Color.WHITE);
		ImageAdjuster adjuster = new ImageAdjuster(image);
		// Only the one white pixel is visible, so the average is 255 and not diluted by the seven
		// transparent pixels.
		assertEquals(255, adjuster.averageLightness(new Rectangle(0, 0, 4, 2)));
		// no visible pixel in the left half: the right half's tone stands for both
		adjuster.applyToneCorrection(new Point3(100, 100, 100), new Point3(100, 100, 100));
		assertEquals(Color.rgb(100, 100, 100), adjuster.toBitmap().getPixel(3, 0));
	}

	private static void assertRegion(float x, float y, float width, float height, Region region) {
		assertArrayEquals(new float[] {x, y, width, height},
				new float[] {region.origin.x, region.origin.y, region.size.x, region.size.y}, 0F);
	}
}
