package com.bravebex.appclass;

import com.bravebex.boothcore.utils.Contour;
import com.bravebex.boothcore.utils.Point;

/**
 * Holds facial landmark points, an outline contour and placement values. Every field is public and
 * mutable, and points stay null until assigned.
 */
public final class FaceLayout {
	public Point foreheadLeft;
	public Point foreheadRight;
	public Point browLeft;
	public Point browRight;
	public Point eyeLeft;
	public Point eyeRight;
	public Point templeLeft;
	public Point templeRight;
	public Point earLeft;
	public Point earRight;
	public Point cheekLeft;
	public Point cheekRight;
	public Point noseTip;
	public Point mouthLeft;
	public Point mouthRight;
	public Point lipTop;
	public Point lipBottom;
	public Point lipCorner;
	public Point jawLeft;
	public Point jawRight;
	public Point chinTip;
	public Contour outline;
	public float widthRatio;
	public float heightRatio;
	public float centerX;
	public float centerY;
	public float tiltAngle;
	public float scale;

}
