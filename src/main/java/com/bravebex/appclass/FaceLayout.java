package com.bravebex.appclass;

import com.bravebex.boothcore.utils.ImageDimensions;
import com.bravebex.boothcore.utils.Vec2;

/**
 * Holds the marker points, the same points with y flipped against the image height, the image size
 * and measures derived from them (centerX is the eye distance, centerY the ear distance). Every
 * field is public and mutable, and points stay null until assigned.
 */
public final class FaceLayout {
	public Vec2 browLeftFlipped;
	public Vec2 browRightFlipped;
	public Vec2 browLeft;
	public Vec2 browRight;
	public Vec2 eyeLeft;
	public Vec2 eyeRight;
	public Vec2 earLeftFlipped;
	public Vec2 earRightFlipped;
	public Vec2 eyeAxis;
	public Vec2 noseOnEyeLine;
	public Vec2 eyeLeftFlipped;
	public Vec2 eyeRightFlipped;
	public Vec2 noseTip;
	public Vec2 mouth;
	public Vec2 earLeft;
	public Vec2 noseOffset;
	public Vec2 eyeAxisReversed;
	public Vec2 noseToMouth;
	public Vec2 noseTipFlipped;
	public Vec2 mouthFlipped;
	public Vec2 earRight;
	public ImageDimensions imageSize;
	public float eyeLeftRatio;
	public float eyeAxisAngle;
	public float centerX;
	public float centerY;
	public float noseEyeLineDistance;
	public float eyeRightRatio;

}
