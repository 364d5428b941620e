/*
 * Runs a loop that applies the latest touch event to face markers held in the shared view and then
 * repaints the surface, once per pass. Another thread hands events in through setPendingEvent, and
 * run reads them without blocking. A press hit-tests the marker pair for the current mode (1 eyes,
 * 2 ears, 3 brows) or a button, a drag moves the selection, and any other action drops it. Moving
 * one ear or brow also moves its partner so the pair lies along the eye axis. All view state is
 * changed through the view's fields without locking; setRunning(false) ends the loop after the
 * pass in progress.
 */
package com.bravebex.appclass;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import com.bravebex.boothcore.utils.Vec2;

final class DrawThread extends Thread {

	/**
	 * Volatile so that a call to setRunning from another thread is seen by the loop, which checks
	 * it only at the top of each pass.
	 */
	private volatile boolean running = false;

	/**
	 * Latest event not yet handled; a later call replaces an earlier one, so moves that arrive
	 * faster than the loop runs are skipped.
	 */
	private volatile MotionEvent pendingEvent = null;

	/**
	 * Only this thread touches it; starting as ACTION_UP makes the first event ever handled count
	 * as a press.
	 */
	private int lastAction = MotionEvent.ACTION_UP;

	/**
	 * Package-visible so RefreshRunnable can reach the view from the UI thread.
	 */
	final mFaceMarkersView view;

	private SurfaceHolder holder;
	/**
	 * View whose onDraw paints each frame, passed separately from view.
	 */
	private mFaceMarkersView canvasView;

	public DrawThread(mFaceMarkersView view, SurfaceHolder holder, mFaceMarkersView canvasView) {
		this.view = view;
		this.holder = holder;
		this.canvasView = canvasView;
	}

	/**
	 * Uses the same monitor as the clearing block in run, so an event set while the loop works is
	 * not wiped when the older one is cleared.
	 */
	public final synchronized void setPendingEvent(MotionEvent pendingEvent) {
		this.pendingEvent = pendingEvent;
	}

	public final void setRunning(boolean run) {
		running = run;
	}

	@Override
	public final void run() {
		Canvas canvas = null;

		while (running) {

			// Respond to touch event
			if (pendingEvent != null) {
				// Local copy, so the whole pass works on one event even if another thread replaces
				// pendingEvent meanwhile.
				MotionEvent event = pendingEvent;
				view.touchX = (int) event.getX();
				view.touchY = (int) event.getY();

				// Any event that does not follow a press or drag is rewritten to a press on the
				// event object itself, so a gesture arriving as MOVE still runs hit testing and
				// selection.
				if(lastAction != MotionEvent.ACTION_DOWN && lastAction != MotionEvent.ACTION_MOVE) {
					event.setAction(MotionEvent.ACTION_DOWN);
				}

				// Stored after the rewrite, so a forced press is followed by normal drag handling.
				lastAction = event.getAction();

				// Unit vector pointing from the right eye to the left eye
				Vec2 eyeAxis = Vec2.normalize(Vec2.subtract(Vec2.of(view.leftEye.getX(), view.leftEye.getY()),
						Vec2.of(view.rightEye.getX(), view.rightEye.getY())));

				// Left marker is tested first, so a touch on both picks the left one; the offset
				// keeps the grab point, e.g. eye (100,200), touch (95,210) gives offset (5,-10),
				// and a drag to (150,250) puts the eye at (155,240).
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.selectedMarker = null;
					switch (view.mode) {
						case 1:
							if (view.leftEye.contains(view.touchX, view.touchY)) {
								view.touchOffsetX = view.leftEye.getX() - view.touchX;
								view.touchOffsetY = view.leftEye.getY() - view.touchY;
								view.selectedMarker = view.leftEye;
							} else if (view.rightEye.contains(view.touchX, view.touchY)) {
								view.touchOffsetX = view.rightEye.getX() - view.touchX;
								view.touchOffsetY = view.rightEye.getY() - view.touchY;
								view.selectedMarker = view.rightEye;
							}
							break;
						case 2:
							if (view.getLeftEar().contains(view.touchX, view.touchY)) {
								view.touchOffsetX = view.getLeftEar().getX() - view.touchX;
								view.touchOffsetY = view.getLeftEar().getY() - view.touchY;
								view.selectedMarker = view.getLeftEar();
							} else if (view.getRightEar().contains(view.touchX, view.touchY)) {
								view.touchOffsetX = view.getRightEar().getX() - view.touchX;
								view.touchOffsetY = view.getRightEar().getY() - view.touchY;
								view.selectedMarker = view.getRightEar();
							}
							break;
						case 3:
							if (view.getLeftBrow().contains(view.touchX, view.touchY)) {
								view.touchOffsetX = view.getLeftBrow().getX() - view.touchX;
								view.touchOffsetY = view.getLeftBrow().getY() - view.touchY;
								view.selectedMarker = view.getLeftBrow();
							} else if (view.getRightBrow().contains(view.touchX, view.touchY)) {
								view.touchOffsetX = view.getRightBrow().getX() - view.touchX;
								view.touchOffsetY = view.getRightBrow().getY() - view.touchY;
								view.selectedMarker = view.getRightBrow();
							}
							break;
					}

					// On continue, the pair for the next mode is set along the eye axis, keeping
					// its spacing from the right marker: right ear (0,0), left ear (30,40) is 50
					// apart; with axis (1,0) the left ear goes to (50,0).
					if (view.startButton.contains(view.touchX, view.touchY)) // continue
					{
						if (view.mode == 1) {
							//In order to not go null pointer
							if(view.rightEar == null) view.placeEars();

							float newEarsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftEar.getX(), view.leftEar.getY()),
									Vec2.of(view.rightEar.getX(), view.rightEar.getY())));
							Vec2 newLeftEar = Vec2.add(Vec2.of(view.rightEar.getX(), view.rightEar.getY()),
									Vec2.scale(eyeAxis, newEarsDistance));
							view.leftEar.setX((int) newLeftEar.x);
							view.leftEar.setY((int) newLeftEar.y);
						} else if (view.mode == 2) {
							//In order to not go null pointer
							if(view.rightBrow == null) view.placeEyebrows();

							float newEyebrowsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftBrow.getX(), view.leftBrow.getY()),
									Vec2.of(view.rightBrow.getX(), view.rightBrow.getY())));
							Vec2 newLeftBrow = Vec2.add(Vec2.of(view.rightBrow.getX(), view.rightBrow.getY()),
									Vec2.scale(eyeAxis, newEyebrowsDistance));
							view.leftBrow.setX((int) newLeftBrow.x);
							view.leftBrow.setY((int) newLeftBrow.y);
						}
						view.mode++;
						view.popupRising = true;
						view.alignmentPopup();

						// Going past the last mode runs the alignment check on the UI thread.
						if (view.mode > 3) {
							view.activity.runOnUiThread(new RefreshRunnable(this));
						}
					} else if (view.eyesButton.contains(view.touchX, view.touchY)) {
						view.mode = 1;
					} else if (view.earsButton.contains(view.touchX, view.touchY)) {
						if(view.rightEar == null) view.placeEars();
						view.mode = 2;
						view.popupRising = true;
						view.alignmentPopup();
						float newEarsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftEar.getX(), view.leftEar.getY()),
								Vec2.of(view.rightEar.getX(), view.rightEar.getY())));
						Vec2 newLeftEar = Vec2.add(Vec2.of(view.rightEar.getX(), view.rightEar.getY()),
								Vec2.scale(eyeAxis, newEarsDistance));
						view.leftEar.setX((int) newLeftEar.x);
						view.leftEar.setY((int) newLeftEar.y);
					} else if (view.eyebrowsButton.contains(view.touchX, view.touchY)) {
						// When brows are missing, the ears are placed first, then the brows.
						if(view.rightBrow == null) {
							if(view.rightEar == null) view.placeEars();
							view.placeEyebrows();
						}
						view.mode = 3;
						view.popupRising = true;
						view.alignmentPopup();

						float newEyebrowsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftBrow.getX(), view.leftBrow.getY()),
								Vec2.of(view.rightBrow.getX(), view.rightBrow.getY())));
						Vec2 newLeftBrow = Vec2.add(Vec2.of(view.rightBrow.getX(), view.rightBrow.getY()),
								Vec2.scale(eyeAxis, newEyebrowsDistance));
						view.leftBrow.setX((int) newLeftBrow.x);
						view.leftBrow.setY((int) newLeftBrow.y);
					}

					// Touch plus offset is the marker's own spot, so a press does not make it
					// jump.
					if (view.selectedMarker != null) {
						view.popupRising = false;
						view.selectedMarker.setX(view.touchX + view.touchOffsetX);
						view.selectedMarker.setY(view.touchY + view.touchOffsetY);

						// The partner is placed on the eye axis at the pair's current spacing,
						// with left = right + axis*d and right = left - axis*d. A coordinate
						// changes only when it differs by more than 3, e.g. new x 103.7 against
						// 102 is left alone. Eyes have no such partner step.
						if(view.selectedMarker == view.getRightBrow()) {
							float indivEyebrowsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftBrow.getX(), view.leftBrow.getY()),
									Vec2.of(view.rightBrow.getX(), view.rightBrow.getY())));
							Vec2 newLeftBrow = Vec2.add(Vec2.of(view.rightBrow.getX(), view.rightBrow.getY()),
									Vec2.scale(eyeAxis, indivEyebrowsDistance));
							if(Math.abs(newLeftBrow.x - view.leftBrow.getX()) > 3)
								view.leftBrow.setX((int) newLeftBrow.x);
							if(Math.abs(newLeftBrow.y - view.leftBrow.getY()) > 3)
								view.leftBrow.setY((int) newLeftBrow.y);
						}
						else if(view.selectedMarker == view.leftBrow) {
							float indivEyebrowsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftBrow.getX(), view.leftBrow.getY()),
									Vec2.of(view.rightBrow.getX(), view.rightBrow.getY())));
							Vec2 newRightBrow = Vec2.add(Vec2.of(view.leftBrow.getX(), view.leftBrow.getY()),
									Vec2.scale(eyeAxis, -indivEyebrowsDistance));
							if(Math.abs(newRightBrow.x - view.rightBrow.getX()) > 3)
								view.rightBrow.setX((int) newRightBrow.x);
							if(Math.abs(newRightBrow.y - view.rightBrow.getY()) > 3)
								view.rightBrow.setY((int) newRightBrow.y);
						}
						else if(view.selectedMarker == view.leftEar) {
							float individEarsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftEar.getX(), view.leftEar.getY()),
									Vec2.of(view.rightEar.getX(), view.rightEar.getY())));
							Vec2 newRightEar = Vec2.add(Vec2.of(view.leftEar.getX(), view.leftEar.getY()),
									Vec2.scale(eyeAxis, -individEarsDistance));
							if(Math.abs(newRightEar.x - view.rightEar.getX()) > 3)
								view.rightEar.setX((int) newRightEar.x);
							if(Math.abs(newRightEar.y - view.rightEar.getY()) > 3)
								view.rightEar.setY((int) newRightEar.y);
						}
						else if(view.selectedMarker == view.rightEar) {
							float individEarsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftEar.getX(), view.leftEar.getY()),
									Vec2.of(view.rightEar.getX(), view.rightEar.getY())));
							Vec2 newLeftEar = Vec2.add(Vec2.of(view.rightEar.getX(), view.rightEar.getY()),
									Vec2.scale(eyeAxis, individEarsDistance));
							if(Math.abs(newLeftEar.x - view.leftEar.getX()) > 3)
								view.leftEar.setX((int) newLeftEar.x);
							if(Math.abs(newLeftEar.y - view.leftEar.getY()) > 3)
								view.leftEar.setY((int) newLeftEar.y);
						}
					}

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Drag keeps the selection set at the press and repeats the same move and
					// partner rules, but leaves popupRising as it is.
					if(view.selectedMarker != null) {
						view.selectedMarker.setX(view.touchX + view.touchOffsetX);
						view.selectedMarker.setY(view.touchY + view.touchOffsetY);

						if(view.selectedMarker == view.getRightBrow()) {
							float indivEyebrowsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftBrow.getX(), view.leftBrow.getY()),
									Vec2.of(view.rightBrow.getX(), view.rightBrow.getY())));
							Vec2 newLeftBrow = Vec2.add(Vec2.of(view.rightBrow.getX(), view.rightBrow.getY()),
									Vec2.scale(eyeAxis, indivEyebrowsDistance));
							if(Math.abs(newLeftBrow.x - view.leftBrow.getX()) > 3)
								view.leftBrow.setX((int) newLeftBrow.x);
							if(Math.abs(newLeftBrow.y - view.leftBrow.getY()) > 3)
								view.leftBrow.setY((int) newLeftBrow.y);
						}
						else if(view.selectedMarker == view.leftBrow) {
							float indivEyebrowsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftBrow.getX(), view.leftBrow.getY()),
									Vec2.of(view.rightBrow.getX(), view.rightBrow.getY())));
							Vec2 newRightBrow = Vec2.add(Vec2.of(view.leftBrow.getX(), view.leftBrow.getY()),
									Vec2.scale(eyeAxis, -indivEyebrowsDistance));
							if(Math.abs(newRightBrow.x - view.rightBrow.getX()) > 3)
								view.rightBrow.setX((int) newRightBrow.x);
							if(Math.abs(newRightBrow.y - view.rightBrow.getY()) > 3)
								view.rightBrow.setY((int) newRightBrow.y);
						}
						else if(view.selectedMarker == view.leftEar) {
							float individEarsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftEar.getX(), view.leftEar.getY()),
									Vec2.of(view.rightEar.getX(), view.rightEar.getY())));
							Vec2 newRightEar = Vec2.add(Vec2.of(view.leftEar.getX(), view.leftEar.getY()),
									Vec2.scale(eyeAxis, -individEarsDistance));
							if(Math.abs(newRightEar.x - view.rightEar.getX()) > 3)
								view.rightEar.setX((int) newRightEar.x);
							if(Math.abs(newRightEar.y - view.rightEar.getY()) > 3)
								view.rightEar.setY((int) newRightEar.y);
						}
						else if(view.selectedMarker == view.rightEar) {
							float individEarsDistance = Vec2.length(Vec2.subtract(Vec2.of(view.leftEar.getX(), view.leftEar.getY()),
									Vec2.of(view.rightEar.getX(), view.rightEar.getY())));
							Vec2 newLeftEar = Vec2.add(Vec2.of(view.rightEar.getX(), view.rightEar.getY()),
									Vec2.scale(eyeAxis, individEarsDistance));
							if(Math.abs(newLeftEar.x - view.leftEar.getX()) > 3)
								view.leftEar.setX((int) newLeftEar.x);
							if(Math.abs(newLeftEar.y - view.leftEar.getY()) > 3)
								view.leftEar.setY((int) newLeftEar.y);
						}
					}
				} else {
					// Release, cancel or any other action drops the selection, so later drags move
					// nothing until a new press.
					view.selectedMarker = null;
				}

				//Setting Loupe Location
				if (view.selectedMarker == view.leftEye || view.selectedMarker == view.rightEye) {
					// The loupe anchor is offset from the marker by an amount that depends on the
					// marker type. It stays unchanged when nothing is selected.
					view.markerX = (view.touchOffsetX + view.touchX) - (view.eyeOverlayWidth / 2);
					view.markerY = (view.touchOffsetY + view.touchY) - view.eyeOverlayWidth - view.eyeOverlayWidth / 6;
				} else if (view.selectedMarker == view.getLeftBrow() || view.selectedMarker == view.getRightBrow()) {
					view.markerX = (view.touchOffsetX + view.touchX) - view.mouthOverlayWidth / 2;
					view.markerY = (view.touchOffsetY + view.touchY) - view.mouthOverlayHeight - view.mouthOverlayHeight / 6;
				} else if (view.selectedMarker == view.getLeftEar() || view.selectedMarker == view.getRightEar()) {
					view.markerX = (view.touchOffsetX + view.touchX) + view.mouthOverlayHeight / 2;
					view.markerY = (view.touchOffsetY + view.touchY) - view.mouthOverlayWidth + view.mouthOverlayHeight / 10;
				}


				// handle the event only once; one set meanwhile stays pending
				synchronized (this) {
					// Clear only if no newer event came in after this one was read; a newer one
					// stays for the next pass.
					if (pendingEvent == event) {
						pendingEvent = null;
					}
				}
			}

			// Refresh canvas
			canvas = null;
			try {
				// lockCanvas can return null, e.g. when the surface is not ready; then nothing is
				// drawn or posted and the loop tries again.
				canvas = holder.lockCanvas();
				if (canvas != null) {
					// Drawing holds the holder's monitor, so any other code that locks on the
					// holder waits for the frame to finish.
					synchronized (holder) {
						canvasView.onDraw(canvas);
					}
				}
			} finally {
				// Posted in finally, so the canvas is released even if onDraw throws.
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
