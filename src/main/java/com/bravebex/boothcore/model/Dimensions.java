/*
 * Holds the face landmarks as mutable screen points. The setters keep the Point passed in rather
 * than a copy, so a caller that later moves that Point moves the stored landmark too.
 */
package com.bravebex.boothcore.model;

import android.graphics.Point;

/**
 * The face points of the current photo, in screen pixels. The crop step sets the eyes, nose and
 * mouth; the marker screens set the rest. Every point starts at (0, 0).
 */
public class Dimensions {

	private Point leftEye = new Point();
	private Point rightEye = new Point();
	private Point nose = new Point();
	private Point mouth = new Point();
	private Point leftEar = new Point();
	private Point rightEar = new Point();
	private Point leftBrow = new Point();
	private Point rightBrow = new Point();
	private Point point1 = new Point();
	private Point point2 = new Point();
	private Point point3 = new Point();
	private Point point4 = new Point();
	/**
	 * In pixels; 0 until setEyeDistance is called.
	 */
	private int eyeDistance;

	public void setLeftEye(Point p) {
		leftEye = p;
	}

	public void setRightEye(Point p) {
		rightEye = p;
	}

	public void setNose(Point p) {
		nose = p;
	}

	public void setMouth(Point p) {
		mouth = p;
	}

	public void setLeftEar(Point p) {
		leftEar = p;
	}

	public void setRightEar(Point p) {
		rightEar = p;
	}

	public void setLeftBrow(Point p) {
		leftBrow = p;
	}

	public void setRightBrow(Point p) {
		rightBrow = p;
	}

	/** The four markers of the generic marker screen. */
	public void setPoint1(Point p) {
		point1 = p;
	}

	public void setPoint2(Point p) {
		point2 = p;
	}

	public void setPoint3(Point p) {
		point3 = p;
	}

	public void setPoint4(Point p) {
		point4 = p;
	}

	/** The distance between the eyes, which is also the size of a marker. */
	public void setEyeDistance(int distance) {
		eyeDistance = distance;
	}

	/**
	 * The getters return the stored objects, so changing a returned Point changes this model.
	 */
	public Point getLeftEyePosition() {
		return leftEye;
	}

	public Point getRightEyePosition() {
		return rightEye;
	}

	public Point getNosePosition() {
		return nose;
	}

	public Point getMouthPosition() {
		return mouth;
	}

	public Point getLeftEarPosition() {
		return leftEar;
	}

	public Point getRightEarPosition() {
		return rightEar;
	}

	public Point getLeftBrowPosition() {
		return leftBrow;
	}

	public Point getRightBrowPosition() {
		return rightBrow;
	}
}
