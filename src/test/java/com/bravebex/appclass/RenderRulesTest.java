package com.bravebex.appclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bravebex.boothcore.mesh.MeshWarper;
import com.bravebex.boothcore.utils.ImageDimensions;
import com.bravebex.boothcore.utils.Rectangle;
import com.bravebex.boothcore.utils.Region;
import com.bravebex.boothcore.utils.Vec2;

import org.junit.Test;

/** Rules the bald render rests on: the mesh warp (pixels, y up) and regions clipped to the image. */
public class RenderRulesTest {

	@Test
	public void warpMovesTheVertexAtFromToToAndKeepsTheBorder() {
		MeshWarper mesh = new MeshWarper(200, 100);
		mesh.setGridSize(new ImageDimensions(10, 10));
		mesh.init();
		float[] before = mesh.deformer.points.clone();
		mesh.setSubdivisions(5);
		// radius reaches past every edge
		mesh.warp(Vec2.of(60, 30), Vec2.of(80, 45), 150);
		float[] after = mesh.deformer.points;
		int vertex = (3 * (mesh.columns + 1) + 6) * 2; // row 3 (y 30 from the bottom), column 6
		assertEquals(80F / 200 * 2 - 1, after[vertex], 1e-3F);
		assertEquals(45F / 100 * 2 - 1, after[vertex + 1], 1e-3F);
		for (int row = 0; row <= mesh.rows; row++) {
			for (int col = 0; col <= mesh.columns; col++) {
				if (row == 0 || col == 0 || row == mesh.rows || col == mesh.columns) {
					int i = (row * (mesh.columns + 1) + col) * 2;
					assertArrayEquals(new float[] {before[i], before[i + 1]}, new float[] {after[i], after[i + 1]}, 0F);
				}
			}
		}
	}

	@Test
	public void scaledRegionIsClippedToTheImage() {
		assertRegion(35, 15, 20, 20, new Rectangle(40, 20, 10, 10).scaled(2F, 100, 100));
		assertRegion(90, 0, 10, 15, new Rectangle(90, -5, 20, 20).scaled(1F, 100, 50));
		assertEquals(0F, new Rectangle(120, 10, 10, 10).scaled(1F, 100, 100).size.x, 0F);
	}

	private static void assertRegion(float x, float y, float width, float height, Region region) {
		assertArrayEquals(new float[] {x, y, width, height},
				new float[] {region.origin.x, region.origin.y, region.size.x, region.size.y}, 0F);
	}
}
