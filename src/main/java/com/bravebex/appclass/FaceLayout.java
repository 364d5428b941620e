package com.bravebex.appclass;

import com.bravebex.boothcore.utils.ImageDimensions;
import com.bravebex.boothcore.utils.Vec2;

/**
 * Holds facial landmark points, an outline contour and placement values. Every field is public and
 * mutable, and points stay null until assigned.
 */
public final class FaceLayout {
	public Vec2 foreheadLeft;
	public Vec2 foreheadRight;
	public Vec2 browLeft;
	public Vec2 browRight;
	public Vec2 eyeLeft;
	public Vec2 eyeRight;
	public Vec2 templeLeft;
	public Vec2 templeRight;
	public Vec2 earLeft;
	public Vec2 earRight;
	public Vec2 cheekLeft;
	public Vec2 cheekRight;
	public Vec2 noseTip;
	public Vec2 mouthLeft;
	public Vec2 mouthRight;
	public Vec2 lipTop;
	public Vec2 lipBottom;
	public Vec2 lipCorner;
	public Vec2 jawLeft;
	public Vec2 jawRight;
	public Vec2 chinTip;
	public ImageDimensions outline;
	public float widthRatio;
	public float heightRatio;
	public float centerX;
	public float centerY;
	public float tiltAngle;
	public float scale;

}
