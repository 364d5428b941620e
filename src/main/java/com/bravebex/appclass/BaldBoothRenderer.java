/*
 * Builds a bald-head preview from a stored photo and its face landmarks. renderBaldBooth reads
 * eye, nose, mouth, ear and brow positions from BoothState and reflects their y values. From them
 * it derives tilt and size measures that drive a MeshWarper bulge and warps; the warped mesh has
 * its rows reversed, is mapped to pixels and is used to draw start.png. It then samples skin color
 * and lightness beside the eyes, picks one of five bald overlays by lightness, tints it and
 * composites it through a mask rotated to the eye line. Finally it crops around the overlay at the
 * image's aspect ratio, saves the result and the original with thumbnails, and records the name in
 * AppPrefs.
 */
package com.bravebex.appclass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.bravebex.app.activities.mComputeActivity;
import com.bravebex.baldbooth.R;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;
import com.bravebex.boothcore.mesh.MeshWarper;
import com.bravebex.boothcore.utils.AppPrefs;
import com.bravebex.boothcore.utils.BitmapScaler;
import com.bravebex.boothcore.utils.BoothState;
import com.bravebex.boothcore.utils.ImageDimensions;
import com.bravebex.boothcore.utils.ImageLoader;
import com.bravebex.boothcore.utils.Rectangle;
import com.bravebex.boothcore.utils.Vec2;

/**
 * Has only static members, so the measurements below are shared by every call and overwritten by
 * each render.
 */
public final class BaldBoothRenderer{

	/**
	 * Hair width multipliers of centerY, one per tilt case: scaleFar and scaleMid for the two
	 * left-far cases, scaleInner for right-far past hairTiltRatioB, and scaleOuter for everything
	 * else.
	 */
	private static float		scaleOuter = 1.1f;
	private static float 		scaleMid = 1.09f;
	private static float 		scaleInner = 1.15f;
	private static float		scaleFar = 1.08f;

	/**
	 * Hair height multipliers of centerY for the same cases: high and midLow for the two left-far
	 * cases, innerLow for right-far past hairTiltRatioB, and low otherwise.
	 */
	private static float		hairScaleLow = 0.75f;
	private static float		hairScaleMidLow = 0.76f;
	private static float		hairScaleInnerLow = 0.75f;
	private static float		hairScaleHigh = 0.85f;// * landmarks.centerY

	/**
	 * With hairInitialOffset and hairBaseY both 0, hairDelta is 0, so the overlay's bottom edge
	 * sits on the rotated origin at hairAnchor.
	 */
	private static float		hairInitialOffset = 0f;
	/**
	 * Subtracted, as a fraction of centerY, from the eye-to-brow distance to place the mask's
	 * bottom edge.
	 */
	private static float 		chinOffsetRatio = 0.2F;
	/**
	 * Together with eyeEarLineDistance, sets how far along the eye normal the main warp axis
	 * starts from the ear midpoint.
	 */
	private static float 		noseDepthRatio = 1.5f;

	private static float 		sideScaleA = 1.05f;
	private static float 		sideScaleB = 1.05f;
	private static float 		frontScaleA = 0.72f;
	private static float 		frontScaleB = 0.72f;
	/**
	 * meshPasses is the number of times the main warp is repeated; meshSubdivisions goes to
	 * setSubdivisions.
	 */
	private static int		   	meshPasses = 1;
	private static int		   	meshSubdivisions = 5;
	private static float 		outlineWidthRatio = 1.3F;
	private static float 		faceScale = 2.0F;
	private static float 		bitmapRadiusRatio = 1.1F;// * landmarks.centerY / 2
	private static float 		eyeOffsetRatio = -0.07F;// * landmarks.centerY
	private static float 		hairOffsetRatio = 0.168f;	// * landmarks.centerY
	private static float 		strokeRatio = 0.3F;// * landmarks.centerY
	private static float 		marginRatioSmall = 0.1F; // * landmarks.centerY
	private static float 		marginRatioLarge = 0.15F;// * landmarks.centerY
	private static float 		hairBoxHeightRatio = 0.12f;// * landmarks.centerY
	private static float 		hairBoxWidthRatio = 0.3f;// * landmarks.centerY
	private static float 		maskBoxHeightRatio = 0.12f;// * landmarks.centerY
	private static float 		maskBoxWidthRatio = 0.3f;// * landmarks.centerY
	/**
	 * These are strict lower bounds on baldnessScore for levels 5 down to 2, so a score of exactly
	 * 200 gives level 4 and any score of 130 or less gives level 1.
	 */
	private static int 			baldThresholdHigh =  200;
	private static int 			baldThresholdMidHigh =  190;
	private static int 			baldThresholdMid = 160;
	private static int 			baldThresholdLow = 130;
	/**
	 * A sets how far the tilt point is moved from the left eye, as a fraction of centerY; B, C and
	 * D are thresholds on eyeHairDistance.
	 */
	private static float 		hairTiltRatioA = 0.18f;
	private static float 		hairTiltRatioB = 0.2f;
	private static float 		hairTiltRatioC = 0.08f;
	private static float 		hairTiltRatioD = 0.11f;
	/**
	 * overlapRatio scales the sideways hair shift; the side overlap warp runs only when a leg
	 * ratio falls below overlapLimit.
	 */
	private static float 		overlapRatio = 0.01f;
	private static float		overlapLimit = 0.8f;
	/**
	 * Bounds on each second-minus-first lightness difference. When either side falls outside
	 * [-200, 27], the second sample pair replaces the first.
	 */
	private static int 			errorMax = 27;
	private static int 			errorMin = -200;
	/**
	 * Margin in pixels kept above the overlay's top point when the crop is placed.
	 */
	private static float 		minBaseline = 10.0f;

	/**
	 * Rebuilt on each call. Holds the raw and flipped landmarks plus the measures derived from
	 * them.
	 */
	private static FaceLayout landmarks;

	/**
	 * hairAnchor is in flipped coordinates and becomes the canvas origin for the overlay;
	 * hairShiftX moves the overlay sideways.
	 */
	private static Vec2 hairAnchor;
	private static float hairWidth;
	private static float hairHeight;
	private static float hairBaseY;
	private static float hairShiftX;
	private static Point3 leftColor;
	private static Point3 rightColor;
	private static int baldnessScore;

	/**
	 * True when the chosen left lightness is not below the right; it flips the overlay and swaps
	 * the two sampled colors.
	 */
	private static boolean mirrored;
	/**
	 * The crop rectangle, in pixels of the rendered result.
	 */
	private static float cropTop;
	private static float cropLeft;

	private static float cropHeight;
	private static float cropWidth;

	/**
	 * Returns numerator / denominator, so 3 and 4 give 0.75. A zero numerator returns 0 without
	 * dividing, so 0 over 0 gives 0 rather than NaN, while a nonzero numerator over 0 gives an
	 * infinity by float rules.
	 */
	public static float safeRatio(float numerator, float denominator){
		if(numerator != 0f){
			return 0f + (numerator - 0f) * 1f / (denominator - 0f);
		} else {
			return 0f;
		}
	}

	/**
	 * Landmark y values are reflected against height below, so the landmarks are read as pixel
	 * positions in this width-by-height image.
	 */
	public static void renderBaldBooth(mComputeActivity activity, int width, int height){
		try {
			// Integer division. 1920 gives 32, and any width below 60 gives 0.
			int gridStep = width / 60;

			MeshWarper baldBooth = new MeshWarper(width, height);
			baldBooth.setGridSize(new ImageDimensions(gridStep, gridStep));
			baldBooth.init();

			activity.startSorryCycle();

			// A new FaceLayout each call, so no landmark from an earlier render carries over.
			landmarks = new FaceLayout();

			// BoothState is queried separately for the x and the y of every point.
			landmarks.eyeLeft = Vec2.of(BoothState.getInstance(activity).getDimensions().getLeftEyePosition().x,
					BoothState.getInstance(activity).getDimensions().getLeftEyePosition().y);
			landmarks.eyeRight = Vec2.of(BoothState.getInstance(activity).getDimensions().getRightEyePosition().x,
					BoothState.getInstance(activity).getDimensions().getRightEyePosition().y);
			landmarks.noseTip = Vec2.of(BoothState.getInstance(activity).getDimensions().getNosePosition().x,
					BoothState.getInstance(activity).getDimensions().getNosePosition().y);
			landmarks.mouth = Vec2.of(BoothState.getInstance(activity).getDimensions().getMouthPosition().x,
					BoothState.getInstance(activity).getDimensions().getMouthPosition().y);
			landmarks.earLeft = Vec2.of(BoothState.getInstance(activity).getDimensions().getLeftEarPosition().x,
					BoothState.getInstance(activity).getDimensions().getLeftEarPosition().y);
			landmarks.earRight = Vec2.of(BoothState.getInstance(activity).getDimensions().getRightEarPosition().x,
					BoothState.getInstance(activity).getDimensions().getRightEarPosition().y);
			landmarks.browLeft = Vec2.of(BoothState.getInstance(activity).getDimensions().getLeftBrowPosition().x,
					BoothState.getInstance(activity).getDimensions().getLeftBrowPosition().y);
			landmarks.browRight = Vec2.of(BoothState.getInstance(activity).getDimensions().getRightBrowPosition().x,
					BoothState.getInstance(activity).getDimensions().getRightBrowPosition().y);
			landmarks.imageSize = new ImageDimensions(width, height);
			// Each derived point reflects y against imageSize.height (y' = height - y), so with
			// height 1000 a y of 300 becomes 700.
			landmarks.eyeLeftFlipped = Vec2.of(landmarks.eyeLeft.x, landmarks.imageSize.height - landmarks.eyeLeft.y);
			landmarks.eyeRightFlipped = Vec2.of(landmarks.eyeRight.x, landmarks.imageSize.height - landmarks.eyeRight.y);
			landmarks.noseTipFlipped = Vec2.of(landmarks.noseTip.x, landmarks.imageSize.height - landmarks.noseTip.y);
			landmarks.mouthFlipped = Vec2.of(landmarks.mouth.x, landmarks.imageSize.height - landmarks.mouth.y);
			landmarks.earLeftFlipped = Vec2.of(landmarks.earLeft.x, landmarks.imageSize.height - landmarks.earLeft.y);
			landmarks.earRightFlipped = Vec2.of(landmarks.earRight.x, landmarks.imageSize.height - landmarks.earRight.y);
			landmarks.browLeftFlipped = Vec2.of(landmarks.browLeft.x, landmarks.imageSize.height - landmarks.browLeft.y);
			landmarks.browRightFlipped = Vec2.of(landmarks.browRight.x, landmarks.imageSize.height - landmarks.browRight.y);
			// centerX is the eye distance and centerY the ear distance. centerY is the unit for
			// nearly every size below: ears 200 px apart give a 200 / 2 * 1.1 = 110 px bulge
			// radius.
			landmarks.centerX = Vec2.distance(landmarks.eyeLeftFlipped, landmarks.eyeRightFlipped);
			landmarks.centerY = Vec2.distance(landmarks.earLeftFlipped, landmarks.earRightFlipped);
			// eyeAxis points from the left eye to the right eye; eyeAxisReversed points the other
			// way.
			landmarks.eyeAxis = Vec2.subtract(landmarks.eyeRightFlipped, landmarks.eyeLeftFlipped);

			Vec2 eyeLeftFlipped = landmarks.eyeLeftFlipped;
			Vec2 eyeRightFlipped = landmarks.eyeRightFlipped;
			Vec2 noseTipFlipped = landmarks.noseTipFlipped;

			Vec2 eyeAxisNormal = Vec2.perpendicular(landmarks.eyeAxis);
			// A second point on the line through the nose tip along the eye normal, used to get
			// that line's slope.
			Vec2 noseAxisPoint = Vec2.add(noseTipFlipped, eyeAxisNormal);

			// intersection of the eye line with the perpendicular through the nose tip
			float eyeSlope = (eyeRightFlipped.y - eyeLeftFlipped.y) / (eyeRightFlipped.x - eyeLeftFlipped.x);
			float noseAxisSlope = (noseTipFlipped.y - noseAxisPoint.y) / (noseTipFlipped.x - noseAxisPoint.x);

			landmarks.noseOnEyeLine = new Vec2();
			landmarks.noseOnEyeLine.x = (noseAxisPoint.y - noseAxisSlope * noseAxisPoint.x - (eyeLeftFlipped.y - eyeSlope * eyeLeftFlipped.x))
					/ (eyeSlope - noseAxisSlope);
			landmarks.noseOnEyeLine.y = eyeLeftFlipped.y - eyeLeftFlipped.x * eyeSlope + landmarks.noseOnEyeLine.x * eyeSlope;

			// A vertical line has an infinite slope, which can make the intersection NaN. Then the
			// eye midpoint stands in for the foot of the nose.
			if(Float.isNaN(landmarks.noseOnEyeLine.x) || Float.isNaN(landmarks.noseOnEyeLine.y))
				landmarks.noseOnEyeLine = Vec2.midpoint(landmarks.eyeLeftFlipped, landmarks.eyeRightFlipped);

			// Length of the perpendicular from the nose tip to the eye line.
			landmarks.noseEyeLineDistance = Vec2.distance(landmarks.noseOnEyeLine, landmarks.noseTipFlipped);

			landmarks.noseOffset = Vec2.subtract(landmarks.noseTipFlipped, landmarks.noseOnEyeLine);
			landmarks.eyeAxisReversed = Vec2.subtract(landmarks.eyeLeftFlipped, landmarks.eyeRightFlipped);
			landmarks.noseToMouth = Vec2.subtract(landmarks.mouthFlipped, landmarks.noseTipFlipped);

			// Each ratio is the eye's distance to noseOnEyeLine over half the eye gap, capped at
			// 1. With eyes 100 apart and the foot 10 px right of the midpoint, right gives 40 / 50
			// = 0.8 and left gives 60 / 50, capped to 1.
			float halfEyeDistance = Vec2.length(landmarks.eyeAxis) / 2F;
			float eyeRightDistance = Vec2.length(Vec2.subtract(landmarks.eyeRightFlipped, landmarks.noseOnEyeLine));
			float eyeLeftDistance = Vec2.length(Vec2.subtract(landmarks.eyeLeftFlipped, landmarks.noseOnEyeLine));
			landmarks.eyeRightRatio = (eyeRightDistance / halfEyeDistance);
			landmarks.eyeLeftRatio = (eyeLeftDistance / halfEyeDistance);

			landmarks.eyeRightRatio = (landmarks.eyeRightRatio > 1F ? 1F : landmarks.eyeRightRatio);
			landmarks.eyeLeftRatio = (landmarks.eyeLeftRatio > 1F ? 1F : landmarks.eyeLeftRatio);

			landmarks.eyeAxisAngle = Vec2.angle(landmarks.eyeAxis);

			activity.startSorryCycle();

			Vec2 leftEar = landmarks.earLeftFlipped;
			Vec2 rightEar = landmarks.earRightFlipped;
			Vec2 leftEye = landmarks.eyeLeftFlipped;
			Vec2 rightEye = landmarks.eyeRightFlipped;
			Vec2 earAxis = Vec2.subtract(rightEar, leftEar);
			Vec2 eyeMidpoint = Vec2.midpoint(rightEye, leftEye);
			Vec2 earMidpoint = Vec2.midpoint(rightEar, leftEar);

			// A second point on the line through the left ear, perpendicular to the ear axis,
			// whose crossing with the eye line becomes hairAnchor.
			Vec2 leftEarNormalPoint = Vec2.add(leftEar, Vec2.perpendicular(earAxis));

			// intersection of the eye line with the perpendicular through leftEar
			float eyeLineSlope = (rightEye.y - leftEye.y) / (rightEye.x - leftEye.x);
			float leftEarNormalSlope = (leftEar.y - leftEarNormalPoint.y) / (leftEar.x - leftEarNormalPoint.x);

			hairAnchor = new Vec2();
			hairAnchor.x = (leftEarNormalPoint.y - leftEarNormalSlope * leftEarNormalPoint.x - (leftEye.y - eyeLineSlope * leftEye.x))
					/ (eyeLineSlope - leftEarNormalSlope);
			hairAnchor.y = hairAnchor.x * eyeLineSlope + (leftEye.y - eyeLineSlope * leftEye.x);

			// A NaN from a vertical line falls back to the left ear's x and the left eye's y.
			if(Float.isNaN(hairAnchor.x) || Float.isNaN(hairAnchor.y)){
				hairAnchor.x = leftEar.x;
				hairAnchor.y = leftEye.y;
			}

			Vec2 leftEyeNormalPoint = Vec2.add(leftEye, eyeAxisNormal);

			// intersection of the ear line with the perpendicular through leftEye
			float earLineSlope = (rightEar.y - leftEar.y) / (rightEar.x - leftEar.x);
			float leftEyeNormalSlope = (leftEye.y - leftEyeNormalPoint.y) / (leftEye.x - leftEyeNormalPoint.x);

			Vec2 earLinePoint = new Vec2();
			earLinePoint.x = (leftEyeNormalPoint.y - leftEyeNormalSlope * leftEyeNormalPoint.x - (leftEar.y - earLineSlope * leftEar.x))
					/ (earLineSlope - leftEyeNormalSlope);
			earLinePoint.y = earLinePoint.x * earLineSlope + (leftEar.y - earLineSlope * leftEar.x);

			// The same vertical-line fallback: the left eye's x with the left ear's y.
			if(Float.isNaN(earLinePoint.x) || Float.isNaN(earLinePoint.y)){
				earLinePoint.x = leftEye.x;
				earLinePoint.y = leftEar.y;
			}

			// Distance from the left eye to the ear line, measured along the eye normal.
			float eyeEarLineDistance = Vec2.length(Vec2.subtract(earLinePoint, leftEye));

			// The left eye moved 0.18 * centerY against the normalized eye normal, which is 36 px
			// at centerY = 200.
			Vec2 hairTiltPoint = Vec2.add(leftEye,
					Vec2.scale(Vec2.normalize(eyeAxisNormal), hairTiltRatioA * -landmarks.centerY));

			// Divided by centerY so it can be compared with the tilt thresholds whatever the face
			// size.
			float eyeHairDistance = Vec2.length(Vec2.subtract(hairTiltPoint, earLinePoint)) / landmarks.centerY;

			// Exactly one of the two flags ends true: the left side is far when the ear-line point
			// lies below the tilt point in flipped y.
			boolean isLeftFar = false;
			boolean isRightFar = true;
			if(earLinePoint.y < hairTiltPoint.y){
				isLeftFar = true;
				isRightFar = false;
			}

			// Checked in order, so the first match wins. At centerY = 200, left far and
			// eyeHairDistance = 0.1, the D test fails and the C test passes, giving 1.09 * 200 =
			// 218.
			hairWidth = 0f;
			if(isLeftFar && eyeHairDistance > hairTiltRatioD)
				hairWidth = scaleFar * landmarks.centerY;
			else if(isLeftFar && eyeHairDistance > hairTiltRatioC)
				hairWidth = scaleMid * landmarks.centerY;
			else if(isRightFar && eyeHairDistance > hairTiltRatioB)
				hairWidth = scaleInner * landmarks.centerY;
			else
				hairWidth = scaleOuter * landmarks.centerY;

			float leftEyeEarDistance = Vec2.length(Vec2.subtract(leftEye, leftEar));

			// Pythagoras: the part of the eye-to-ear distance along the ear line. A negative value
			// under the root gives NaN, and the horizontal gap replaces it.
			float leftLeg = (float) Math.sqrt(Math.pow(leftEyeEarDistance, 2) - Math.pow(eyeEarLineDistance, 2));

			float rightLeg = (float) Math.sqrt(Math.pow(Vec2.length(Vec2.subtract(rightEye, rightEar)), 2) - Math.pow(eyeEarLineDistance, 2));

			if(Float.isNaN(leftLeg)) {
				leftLeg = Math.abs(leftEye.x - leftEar.x);
			}

			if(Float.isNaN(rightLeg)) {
				rightLeg = Math.abs(rightEye.x - rightEar.x);
			}

			// Equal legs give both ratios 1 and no shift; the shorter leg decides which branch
			// below runs.
			float legRatio = rightLeg/leftLeg;
			float reverseLegRatio = leftLeg/rightLeg;

			hairHeight = 0f;
			if(isLeftFar && eyeHairDistance > hairTiltRatioD)
				hairHeight = (landmarks.centerY * hairScaleHigh);
			else if(isLeftFar && eyeHairDistance > hairTiltRatioC)
				hairHeight = (landmarks.centerY * hairScaleMidLow);
			else if(isRightFar && eyeHairDistance > hairTiltRatioB)
				hairHeight = (landmarks.centerY * hairScaleInnerLow);
			else
				hairHeight = (landmarks.centerY * hairScaleLow);

			hairBaseY = 0f;

			// A far left side shrinks the height and a far right side grows it. At 0.1, 200 * 0.76
			// = 152 becomes 152 * (1 - 0.1^0.9), about 132.9.
			if(isLeftFar){
				hairHeight = (float) (hairHeight * (1.0 - Math.pow(eyeHairDistance, 0.9)));
			}

			if(isRightFar){
				hairHeight = (float) (hairHeight * (1.0 + Math.pow(eyeHairDistance, 1.5)));
			}

			hairShiftX = 0f;

			boolean overlapOnLeft = false;

			// Either branch widens the hair by the shift's size. A legRatio of 0.6 at centerY =
			// 200 gives a shift of 0.01 * 200 * 0.4 = 0.8, and the width goes from 218 to 218.8.
			if(legRatio < 1){
				hairShiftX = overlapRatio * landmarks.centerY * (1f - legRatio);
				hairWidth = hairWidth + hairShiftX;
				overlapOnLeft = true;
			} else {
				if(reverseLegRatio < 1){
					hairShiftX = -overlapRatio * landmarks.centerY * (1f - reverseLegRatio);
					hairWidth = hairWidth - hairShiftX;
				}
			}

			// With the current constants both branches give 1.05 and 0.72 alike.
			float currentSideScale = (isLeftFar && eyeHairDistance > hairTiltRatioC ? sideScaleA : sideScaleB);
			float currentFrontScale = (isLeftFar && eyeHairDistance > hairTiltRatioC ? frontScaleA : frontScaleB);

			// Since eyeOffsetRatio is negative, the offset is (1 - d) * 0.07 * centerY: 0.9 * 14 =
			// 12.6 px at d = 0.1 and centerY = 200.
			float eyeHairOffset = (1f - eyeHairDistance) * (-landmarks.centerY * eyeOffsetRatio);

			Vec2 hairStart = Vec2.add(eyeMidpoint,
					Vec2.scale(Vec2.normalize(eyeAxisNormal), eyeHairOffset));

			float bitmapRadius = landmarks.centerY / 2F * bitmapRadiusRatio;

			// The bulge is applied before the falloff, strength and subdivision settings below are
			// set.
			baldBooth.deformer.bulge(hairStart, bitmapRadius);

			activity.startSorryCycle();

			// Its length is 1.5 * centerY plus the eye-to-ear-line distance along the normalized
			// eye normal, so the axis starts that far from the ear midpoint.
			Vec2 headAxisOffset = Vec2.scale(Vec2.normalize(eyeAxisNormal), landmarks.centerY * noseDepthRatio + eyeEarLineDistance);

			Vec2 hairAxisStart = Vec2.add(earMidpoint, headAxisOffset);
			Vec2 axisDirection = Vec2.normalize(headAxisOffset);
			// The warp pulls from hairAxisStart back toward the face by 1.05 * centerY, with a
			// radius of 0.72 * centerY: 210 and 144 px at centerY = 200.
			Vec2 hairAxisPoint = Vec2.add(hairAxisStart, Vec2.scale(axisDirection, currentSideScale * -landmarks.centerY));

			float currentHairBackRadius = currentFrontScale * landmarks.centerY;

			baldBooth.setSubdivisions(meshSubdivisions);
			baldBooth.deformer.setFalloff(outlineWidthRatio);
			baldBooth.deformer.setStrength(faceScale);
			baldBooth.deformer.update();
			baldBooth.deformer.smooth();
			// The settings and the update and smooth calls come first, then the main warp runs
			// meshPasses times.
			for(int hairPasses = 0; hairPasses < meshPasses; hairPasses++)
				baldBooth.warp(hairAxisStart, hairAxisPoint, currentHairBackRadius);

			activity.startSorryCycle();

			// Only one side gets the overlap warp. fixW grows as the ratio falls: a ratio of 0.6
			// gives 0.4. The start is pushed out from eyeMidpoint by 0.2 * centerY * fixW, which is 16
			// px at centerY = 200. It is then warped back by fixW * 0.168 * centerY, which is
			// 13.44 px.
			if(overlapOnLeft && legRatio < overlapLimit){
				float fixW = 1F - legRatio;
				float hairRadiusSide = landmarks.centerY * strokeRatio;
				// The overlap warp starts 0.7 * centerY out from the ear along the head axis, and
				// its radius is strokeRatio * centerY, which is 60 px at centerY = 200.
				Vec2 hairOverlapStart = Vec2.add(leftEar,
						Vec2.scale(Vec2.normalize(axisDirection), (float) (landmarks.centerY * 0.7)));
				Vec2 overlapDirection = Vec2.subtract(hairOverlapStart, eyeMidpoint);
				Vec2 overlapPoint = Vec2.add(hairOverlapStart, Vec2.scale(Vec2.normalize(overlapDirection), (float) (landmarks.centerY * 0.2 * fixW)));
				baldBooth.warp(overlapPoint, Vec2.add(overlapPoint, Vec2.scale(Vec2.normalize(overlapDirection), fixW * (-landmarks.centerY * hairOffsetRatio))), hairRadiusSide);
			} else if(reverseLegRatio < overlapLimit){
				// Reached only when the left branch is not taken. A legRatio below 1 makes
				// reverseLegRatio above 1, so this runs only when the left leg is under 0.8 of the
				// right.
				float fixW = 1F - reverseLegRatio;
				float hairRadiusSide = landmarks.centerY * strokeRatio;
				Vec2 hairOverlapStart = Vec2.add(rightEar,
						Vec2.scale(Vec2.normalize(axisDirection), (float) (landmarks.centerY * 0.7)));
				Vec2 overlapDirection = Vec2.subtract(hairOverlapStart, eyeMidpoint);
				Vec2 overlapPoint = Vec2.add(hairOverlapStart, Vec2.scale(Vec2.normalize(overlapDirection), (float) (landmarks.centerY * 0.2 * fixW)));
				baldBooth.warp(overlapPoint, Vec2.add(overlapPoint, Vec2.scale(Vec2.normalize(overlapDirection), fixW * (-landmarks.centerY * hairOffsetRatio))), hairRadiusSide);
			}

			activity.startSorryCycle();

			// The result bitmap matches start.png's config and has the requested size.
			Bitmap bitmapStart = ImageLoader.loadBitmap(BoothConstants.tempDir + "start.png", 0);

			Bitmap bitmapResult = Bitmap.createBitmap(width, height, bitmapStart.getConfig());

			Canvas canvasResult = new Canvas(bitmapResult);

			activity.startSorryCycle();

			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);

			// warp is the deformer's own array, so the loops below rewrite its points in place;
			// the clone keeps the values they read from unchanged.
			float[] warp = baldBooth.deformer.points;
			float[] meshPointsMirror = warp.clone();
			// mirror vertices
			for(int vm = 0; vm < baldBooth.rows + 1; vm++){
				for(int um = 0; um < baldBooth.columns + 1; um++){
					int indexM = (vm*(baldBooth.columns + 1)+um)*2;
					int indexMirror = ((baldBooth.rows - vm)*(baldBooth.columns + 1)+(baldBooth.columns - um))*2;
					int indexMirror2 = ((baldBooth.rows - vm)*(baldBooth.columns + 1)+um)*2+1;
					warp[indexM] = meshPointsMirror[indexMirror];
					warp[indexM + 1] = meshPointsMirror[indexMirror2];
				}
			}

			// horizontal mirror
			float[] meshPointsMirror2 = warp.clone();
			// Combined with the first loop, each vertex ends with both coordinates of the vertex
			// in row rows - vm and the same column, so the mesh rows are reversed and the columns
			// keep their order.
			for(int vm = 0; vm < baldBooth.rows + 1; vm++){
				for(int um = 0; um < baldBooth.columns + 1; um++){
					int indexM = (vm*(baldBooth.columns + 1)+um)*2;
					int indexMirror = (vm*(baldBooth.columns + 1)+(baldBooth.columns - um))*2;
					warp[indexM] = meshPointsMirror2[indexMirror];
				}
			}

			// Maps mesh coordinates in [-1, 1] to pixels. x = -1 gives 0, 0 gives width / 2
			// and 1 gives width. y is inverted, so y = 1 gives 0 and y = -1 gives height.
			for(int i = 0; i < baldBooth.rows + 1; i++){
				for(int j = 0; j < baldBooth.columns + 1; j++){
					int index = (i * (baldBooth.columns + 1) + j) * 2;
					warp[index] = ((warp[index] / 2F) + 0.5F)  * width;
					warp[index + 1] = (height - ((warp[index + 1] / 2F) + 0.5F) * height);
				}
			}

			activity.startSorryCycle();

			// drawBitmapMesh reads (columns + 1) * (rows + 1) x,y pairs from warp, starting at 0,
			// and stretches start.png evenly across that grid, with no per-vertex colors.
			canvasResult.drawBitmapMesh(bitmapStart,
					baldBooth.columns,
					baldBooth.rows,
					warp, 0, null, 0, paint);

			// The raw, unflipped landmarks are used here, in the same y direction as the pixels of
			// bitmapStart that ImageAdjuster samples.
			Vec2 earVector = Vec2.subtract(landmarks.earRight, landmarks.earLeft);
			float earVectorLength = Vec2.length(earVector);

			float eyeBrowLeftVectorLength = Vec2.length(Vec2.subtract(landmarks.eyeLeft, landmarks.browLeft));
			float eyeBrowRightVectorLength = Vec2.length(Vec2.subtract(landmarks.eyeRight, landmarks.browRight));

			Vec2 eyeVector = Vec2.subtract(landmarks.eyeRight, landmarks.eyeLeft);

			// Perpendicular to the ear vector, not to the eye vector.
			Vec2 earVectorNormal = Vec2.perpendicular(earVector);

			ImageAdjuster imageAdjuster = new ImageAdjuster(bitmapStart);

			// Box sizes and margins scale with centerY: at 200, each box is 60 x 24 px, with
			// margins of 20 and 30 px.
			float leftX = landmarks.centerY * (hairBoxWidthRatio);
			float leftY = landmarks.centerY * (hairBoxHeightRatio);
			float leftMarginY = landmarks.centerY * (marginRatioSmall);
			float leftMarginX = landmarks.centerY * (marginRatioLarge);
			// These boxes sit beyond each eye along the normal, at the brow distance plus a
			// margin. The second pair is moved sideways by 5% of earVectorLength.
			Vec2 centerA = Vec2.add(landmarks.eyeLeft,
					Vec2.scale(Vec2.normalize(earVectorNormal), -(leftMarginY + eyeBrowLeftVectorLength)));
			Rectangle leftWhiteRect = new Rectangle(centerA.x - leftX / 2F,
					centerA.y - leftY / 2F, leftX, leftY);
			Vec2 centerB = Vec2.add(
					Vec2.add(landmarks.eyeLeft, Vec2.scale(Vec2.normalize(earVectorNormal), leftMarginX)),
					Vec2.scale(Vec2.normalize(eyeVector), -earVectorLength * 0.05f));
			Rectangle leftWhiteRect2 = new Rectangle(centerB.x - leftX / 2F,
					centerB.y - leftY / 2F, leftX, leftY);

			Vec2 centerC = Vec2.add(landmarks.eyeRight,
					Vec2.scale(Vec2.normalize(earVectorNormal), -(leftMarginY + eyeBrowRightVectorLength)));
			Rectangle rightWhiteRect = new Rectangle(centerC.x - leftX / 2F,
					centerC.y - leftY / 2F, leftX, leftY);
			Vec2 centerD = Vec2.add(
					Vec2.add(landmarks.eyeRight, Vec2.scale(Vec2.normalize(earVectorNormal), leftMarginX)),
					Vec2.scale(Vec2.normalize(eyeVector), 0.05f * earVectorLength));
			Rectangle rightWhiteRect2 = new Rectangle(centerD.x - leftX / 2F,
					centerD.y - leftY / 2F, leftX, leftY);

			// Average colors from the first and second box pairs; the lightness tests below decide
			// which pair is kept.
			leftColor = imageAdjuster.averageColor(leftWhiteRect);
			rightColor = imageAdjuster.averageColor(rightWhiteRect);
			Point3 leftColor2 = imageAdjuster.averageColor(leftWhiteRect2);
			Point3 rightColor2 = imageAdjuster.averageColor(rightWhiteRect2);

			// With the current ratios these boxes match the color boxes exactly, so lightness and
			// color come from the same areas.
			float maskX = landmarks.centerY * maskBoxWidthRatio;
			float maskY = landmarks.centerY * maskBoxHeightRatio;
			float maskMarginY = landmarks.centerY * (marginRatioSmall);
			float maskMarginX = landmarks.centerY * (marginRatioLarge);
			Vec2 centerAm = Vec2.add(landmarks.eyeLeft,
					Vec2.scale(Vec2.normalize(earVectorNormal), -(eyeBrowLeftVectorLength + maskMarginY)));
			Rectangle leftBlackRect = new Rectangle(centerAm.x - maskX / 2F,
					centerAm.y - maskY / 2F, maskX, maskY);
			Vec2 centerBm = Vec2.add(
					Vec2.add(landmarks.eyeLeft, Vec2.scale(Vec2.normalize(earVectorNormal), maskMarginX)),
					Vec2.scale(Vec2.normalize(eyeVector), -earVectorLength * 0.05f));
			Rectangle leftBlackRect2 = new Rectangle(centerBm.x - maskX / 2F,
					centerBm.y - maskY / 2F, maskX, maskY);

			Vec2 centerCm = Vec2.add(landmarks.eyeRight,
					Vec2.scale(Vec2.normalize(earVectorNormal), -(eyeBrowRightVectorLength + maskMarginY)));
			Rectangle rightBlackRect = new Rectangle(centerCm.x - maskX / 2F,
					centerCm.y - maskY / 2F, maskX, maskY);
			Vec2 centerDm = Vec2.add(
					Vec2.add(landmarks.eyeRight, Vec2.scale(Vec2.normalize(earVectorNormal), maskMarginX)),
					Vec2.scale(Vec2.normalize(eyeVector), earVectorLength * 0.05f));
			Rectangle rightBlackRect2 = new Rectangle(centerDm.x - maskX / 2F,
					centerDm.y - maskY / 2F, maskX, maskY);

			int leftBrightness = imageAdjuster.averageLightness(leftBlackRect);
			int rightBrightness = imageAdjuster.averageLightness(rightBlackRect);

			int leftBrightness2 = imageAdjuster.averageLightness(leftBlackRect2);
			int rightBrightness2 = imageAdjuster.averageLightness(rightBlackRect2);

			// Released after the last read from bitmapStart's adjuster.
			imageAdjuster.release();

			Point3 temp = new Point3();

			// A second box 40 levels brighter than the first gives a difference of 40, above
			// errorMax. Both sides then switch to the second pair's colors and lightness.
			int difLeft = leftBrightness2 - leftBrightness;
			int difRight = rightBrightness2 - rightBrightness;
			if(!(difLeft > errorMax || difRight > errorMax) && !(difLeft < errorMin || difRight < errorMin)){
				temp.red = (leftColor.red + rightColor.red)/2;
				temp.green = (leftColor.green + rightColor.green)/2;
				temp.blue = (leftColor.blue + rightColor.blue)/2;
			} else {
				leftColor = leftColor2;
				rightColor = rightColor2;
				temp.red = (leftColor.red + rightColor.red)/2;
				temp.green = (leftColor.green + rightColor.green)/2;
				temp.blue = (leftColor.blue + rightColor.blue)/2;
				rightBrightness = rightBrightness2;
				leftBrightness = leftBrightness2;
			}

			// Always taken from the second pair, whichever pair was chosen. Integer division: 210
			// and 195 give 202, so level 5.
			baldnessScore = (rightBrightness2 + leftBrightness2)/2;


			// Ties count as mirrored, since only a strictly darker left keeps it false.
			mirrored = false;
			if(leftBrightness < rightBrightness){
				mirrored = false;
			} else {
				mirrored = true;
			}

			activity.startSorryCycle();

			int baldTestLevel;
			Bitmap hairBaldtest;

			if (baldnessScore > baldThresholdHigh) {
				baldTestLevel = 5;
				// Each level decodes its own overlay drawable, from bald_5 down to bald_1.
				hairBaldtest = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bald_5);
			} else if (baldnessScore > baldThresholdMidHigh) {
				baldTestLevel = 4;
				hairBaldtest = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bald_4);
			} else if (baldnessScore > baldThresholdMid) {
				baldTestLevel = 3;
				hairBaldtest = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bald_3);
			} else if (baldnessScore > baldThresholdLow) {
				baldTestLevel = 2;
				hairBaldtest = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bald_2);
			} else {
				baldTestLevel = 1;
				hairBaldtest = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bald_1);
			}

			ImageAdjuster imageAdjuster2 = new ImageAdjuster(hairBaldtest);

			// The swap keeps each sampled color on the same side as the overlay after it is
			// flipped.
			if(mirrored) {
				Point3 previousRight = rightColor;
				Point3 previousLeft = leftColor;
				leftColor = previousRight;
				rightColor = previousLeft;
			}

			Point3 leftTone = new Point3();
			Point3 rightTone = new Point3();

			// Every level from 1 to 5 has a branch, so the adjuster is always marked initialized
			// with a fixed pair of reference tones for that level.
			if (baldTestLevel == 1) {
				imageAdjuster2.initialized = true;
				leftTone.red = 176;
				leftTone.green = 111;
				leftTone.blue = 83;
				rightTone.red = 194;
				rightTone.green = 130;
				rightTone.blue = 104;
				imageAdjuster2.leftTone = leftTone;
				imageAdjuster2.rightTone = rightTone;
			} else if (baldTestLevel == 2) {
				imageAdjuster2.initialized = true;
				leftTone.red = 187;
				leftTone.green = 128;
				leftTone.blue = 103;
				rightTone.red = 203;
				rightTone.green = 147;
				rightTone.blue = 124;
				imageAdjuster2.leftTone = leftTone;
				imageAdjuster2.rightTone = rightTone;
			} else if (baldTestLevel == 3) {
				imageAdjuster2.initialized = true;
				leftTone.red = 195;
				leftTone.green = 144;
				leftTone.blue = 120;
				rightTone.red = 210;
				rightTone.green = 159;
				rightTone.blue = 139;
				imageAdjuster2.leftTone = leftTone;
				imageAdjuster2.rightTone = rightTone;
			} else if (baldTestLevel == 4) {
				imageAdjuster2.initialized = true;
				leftTone.red = 202;
				leftTone.green = 153;
				leftTone.blue = 130;
				rightTone.red = 214;
				rightTone.green = 168;
				rightTone.blue = 148;
				imageAdjuster2.leftTone = leftTone;
				imageAdjuster2.rightTone = rightTone;
			} else if (baldTestLevel == 5) {
				imageAdjuster2.initialized = true;
				leftTone.red = 205;
				leftTone.green = 160;
				leftTone.blue = 140;
				rightTone.red = 216;
				rightTone.green = 175;
				rightTone.blue = 157;
				imageAdjuster2.leftTone = leftTone;
				imageAdjuster2.rightTone = rightTone;
			}

			activity.startSorryCycle();

			// Tone correction runs before toBitmap, and the adjuster is released only after the
			// tinted copy exists.
			imageAdjuster2.applyToneCorrection(leftColor, rightColor);

			Bitmap matchedColorHair = imageAdjuster2.toBitmap();

			imageAdjuster2.release();

			// Only the source decode is recycled; the tinted copy goes on to be drawn.
			hairBaldtest.recycle();


			ImageDimensions sizeDes = new ImageDimensions(width, height);
			boolean bilinearFiltering = false;
			Paint paint2 = new Paint();
			paint2.setFilterBitmap(bilinearFiltering);
			paint2.setAntiAlias(true);
			// The translate and rotate below come after this save, so restoreToCount undoes them
			// along with the layer.
			int saveLayer = canvasResult.saveLayer(0.0F, 0.0F, width, height, paint2, 5);
			paint2.setColor(Color.BLACK);
			// Moves the origin to hairAnchor with y reflected against height, then rotates by the
			// negated eye axis angle in degrees.
			canvasResult.translate(hairAnchor.x, height - hairAnchor.y);
			// The rotation follows the eye line, measured in flipped coordinates and negated for
			// the canvas's downward y.
			float angle = -(float) Math.toDegrees(Vec2.angle(landmarks.eyeAxis));
			canvasResult.rotate(angle);
			// The overlay's centre sits centerY / 2 + hairShiftX from the anchor. With centerY =
			// 200, width 218.8 and shift 0.8: (200 - 218.8) / 2 + 0.8 = -8.6, negated to 8.6, so x
			// runs from -8.6 to 210.2.
			float hairFloat = landmarks.centerY - hairWidth;
			hairFloat = hairFloat / 2F;

			hairFloat += hairShiftX;

			Bitmap scaledBitmapHair = matchedColorHair;
			// preScale(-1, 1) flips the overlay left to right into a new bitmap, and the unflipped
			// one is recycled.
			if (mirrored) {
				Matrix matrix = new Matrix();
				matrix.preScale(-1.0f, 1.0f);

				Bitmap mirroredBitmapHair = Bitmap.createBitmap(matchedColorHair, 0, 0, matchedColorHair.getWidth(), matchedColorHair.getHeight(), matrix, false);
				mirroredBitmapHair.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				matchedColorHair.recycle();

				scaledBitmapHair = mirroredBitmapHair;
			}

			hairFloat = -hairFloat;

			activity.startSorryCycle();

			Bitmap mask = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mask);
			float maskWidth = mask.getWidth();
			float maskHeight = mask.getHeight();

			// The mask's bottom edge sits this far above the anchor: the eye-to-brow gap minus 0.2
			// * centerY, so a 40 px gap at centerY = 200 gives 0.
			float deltaY2 = Vec2.distance(landmarks.eyeLeftFlipped, landmarks.browLeftFlipped) - (landmarks.centerY * chinOffsetRatio);

			// Keeps the mask's aspect ratio at the hair width: a 400 x 200 mask at width 218.8
			// becomes 109.4 tall.
			float scaledMaskHeight = maskHeight * hairWidth / maskWidth;

			float hairDelta = -hairHeight * hairInitialOffset + hairBaseY;

			// The opaque black rectangle, inset 1 px at the top-left and 2 px at the bottom-right,
			// is the first thing drawn on the empty layer. It gives SRC_IN something to keep.
			canvasResult.drawRect(new Rect((int) -hairFloat + 1, (int) (hairDelta - hairHeight) + 1, (int) (-hairFloat + hairWidth) - 2, (int) hairDelta - 2), paint2);
			// From here on, each draw keeps its source only where the layer already has content.
			// The mask survives only inside the rectangle, and the hair only where the mask is.
			paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvasResult.drawBitmap(mask, null, new Rect((int) -hairFloat, (int) (-deltaY2 - scaledMaskHeight), (int) (-hairFloat + hairWidth), (int) -deltaY2), paint2);
			mask.recycle();

			activity.startSorryCycle();

			// The hair spans from hairDelta - hairHeight up to hairDelta, so with hairDelta 0 it
			// rises above the anchor in canvas y.
			canvasResult.drawBitmap(scaledBitmapHair, null, new Rect((int) -hairFloat, (int) (hairDelta - hairHeight), (int) (-hairFloat + hairWidth), (int) hairDelta), paint2);

			// Merges the layer onto the mesh-drawn photo and restores the untransformed canvas.
			canvasResult.restoreToCount(saveLayer);

			Vec2 center = Vec2.of(hairAnchor.x, height - hairAnchor.y);

			Vec2 euclideanCenter = Vec2.of(hairAnchor.x, height - hairAnchor.y);

			// The unit direction of the rotated x axis in canvas space, used to rebuild where the
			// drawn overlay landed.
			Vec2 startCenter = new Vec2();
			startCenter.x = (float) Math.cos(Math.toRadians(angle));
			startCenter.y = (float) Math.sin(Math.toRadians(angle));

			// The overlay's horizontal centre moved along the perpendicular by hairDelta -
			// hairHeight; its y sets the crop's top.
			Vec2 rightBottom = Vec2.add(center, Vec2.scale(startCenter, -hairFloat + hairWidth / 2));
			rightBottom = Vec2.add(rightBottom, Vec2.scale(Vec2.perpendicular(startCenter), hairDelta - hairHeight));

			Vec2 rightTop = Vec2.add(euclideanCenter, Vec2.scale(startCenter, -hairFloat + hairWidth / 2));

			rightTop = Vec2.add(rightTop, Vec2.scale(Vec2.perpendicular(startCenter), hairDelta));

			// With height 1080, width 1920 and a top point at y = 300, the crop starts at 290 and
			// is 790 tall, so it is 790 / 1080 * 1920, about 1404 px wide.
			cropHeight = sizeDes.height;
			cropTop = 0;
			if(rightBottom.y > minBaseline){
				cropHeight = sizeDes.height - rightBottom.y + minBaseline;
				cropTop = rightBottom.y - minBaseline;
			}
			cropWidth = cropHeight / sizeDes.height * sizeDes.width;
			cropLeft = (rightTop.x - cropWidth/2F);

			// Clamped into the image. A point near the right edge puts the crop flush right, and a
			// full-size crop ends at 0.
			if(cropLeft < 0){
				cropLeft = 0F;
			} else if(cropWidth + cropLeft > sizeDes.width){
				cropLeft = sizeDes.width - cropWidth;
			}

			try {
				// One timestamp names both the _r and _o files, so each result pairs with its
				// original, and setImageName stores the same value.
				long fileTimestamp = System.currentTimeMillis();
				// The result is cropped and saved at JPEG quality 70, with its thumbnail at
				// quality 50.
				Bitmap fullCropped = BitmapScaler.crop(bitmapResult, (int)cropLeft, (int)cropTop, (int)(cropWidth), (int)(cropHeight));
				ImageLoader.saveBitmap(fullCropped, BoothConstants.filesDir, fileTimestamp + "_r.jpg", Bitmap.CompressFormat.JPEG,70);
				// Integer arithmetic. With width = 1920 and height = 1080, the thumbnail is
				// 640 x 360.
				Bitmap thumbFullCropped = BitmapScaler.scale(fullCropped, width/3, width/3 * height/ width);
				ImageLoader.saveBitmap(thumbFullCropped, BoothConstants.thumbsDir, fileTimestamp + "_r.jpg",Bitmap.CompressFormat.JPEG, 50);
				thumbFullCropped.recycle();
				// start.png is read again so the original gets exactly the same crop rectangle as
				// the result.
				Bitmap fullOldCropped = BitmapScaler.crop(ImageLoader.loadBitmap(BoothConstants.tempDir + "start.png", 0), (int)cropLeft, (int)cropTop, (int)(cropWidth), (int)(cropHeight));

				ImageLoader.saveBitmap(fullOldCropped, BoothConstants.filesDir, fileTimestamp + "_o.jpg", Bitmap.CompressFormat.JPEG,70);
				Bitmap thumbFullOldCropped = BitmapScaler.scale(fullOldCropped, width/3, width/3 * height/ width);

				ImageLoader.saveBitmap(thumbFullOldCropped, BoothConstants.thumbsDir, fileTimestamp + "_o.jpg",Bitmap.CompressFormat.JPEG, 50);
				thumbFullOldCropped.recycle();
				// Reached only if every save succeeded. A storage exception clears the status
				// instead, so no earlier image is taken for this one, and the flow continues.
				AppPrefs.getInstance(activity).setRenderState("rendered");
				AppPrefs.getInstance(activity).setImageName(String.valueOf(fileTimestamp));
			} catch (ExternalStorageWriterException e) {
				// Either storage failure resets AppPrefs, and the method carries on to the final
				// startSorryCycle call.
				AppPrefs.getInstance(activity).reset();
			} catch (ExternalStorageReaderException e) {
				AppPrefs.getInstance(activity).reset();
			}

			activity.startSorryCycle();

		} catch (ExternalStorageReaderException e) {
			// A reader exception raised outside the save block resets AppPrefs and skips the rest
			// of the render.
			AppPrefs.getInstance(activity).reset();
		}
	}
}
