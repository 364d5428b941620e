/*
 * Runs the draw thread's view alignment check when posted to a thread.
 */
package com.bravebex.appclass;

final class RefreshRunnable implements Runnable {

	final DrawThread drawThread;

    RefreshRunnable(DrawThread drawThread) {
		this.drawThread = drawThread;
	}

	@Override
	public final void run() {
		drawThread.view.checkAlignment();
	}

}
