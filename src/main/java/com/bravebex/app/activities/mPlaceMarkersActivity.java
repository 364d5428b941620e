/*
 * Shows the start image from the temp folder full screen, sized to the display, so the user can
 * place face markers on it; the markers view is given this activity through setActivity.
 * saveMarkersAndContinue copies the six marker positions for eyes, ears and brows into the booth
 * state's dimensions, then opens the compute screen. retry restarts this screen instead. If
 * external storage cannot be read, an error dialog is shown in place of the view.
 */
package com.bravebex.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.bravebex.appclass.BoothConstants;
import com.bravebex.appclass.mFaceMarkersView;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.model.Dimensions;
import com.bravebex.boothcore.utils.BoothState;
import com.bravebex.boothcore.utils.Dialogs;

public class mPlaceMarkersActivity extends Activity {		
	
	private mFaceMarkersView markersView;
		
	public mPlaceMarkersActivity() {
	}
	
	public final void saveMarkersAndContinue() {
		// The Dimensions object returned by the booth state is changed in place, each point built
		// as a new Point from the marker's x and y.
		Dimensions dimensions = BoothState.getInstance(getApplicationContext()).getDimensions();
		dimensions.setLeftEye(new Point(markersView.getLeftEye().getX(), markersView.getLeftEye().getY()));
		dimensions.setRightEye(new Point(markersView.getRightEye().getX(), markersView.getRightEye().getY()));
		dimensions.setLeftEar(new Point(markersView.getLeftEar().getX(), markersView.getLeftEar().getY()));
		dimensions.setRightEar(new Point(markersView.getRightEar().getX(), markersView.getRightEar().getY()));			
		dimensions.setLeftBrow(new Point(markersView.getLeftBrow().getX(), markersView.getLeftBrow().getY()));
		dimensions.setRightBrow(new Point(markersView.getRightBrow().getX(), markersView.getRightBrow().getY()));
		Intent intent = new Intent(mPlaceMarkersActivity.this, mComputeActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so back from the compute screen does
		// not return here.
		finish();
	}

	/**
	 * Places the markers again on the same start image, from the eye markers on.
	 */
	public final void retry() {
		// A fresh instance rebuilds the markers view in onCreate, so the current marker positions
		// are discarded.
		startActivity(new Intent(mPlaceMarkersActivity.this, mPlaceMarkersActivity.class));
		finish();
	}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // If loading throws, setContentView is never reached, so the dialog appears over an empty
        // window.
        try {
        	Display display = getWindowManager().getDefaultDisplay();
        	// The view is made before its size and image are set, and loadImage comes last so the
        	// width and height are already known.
        	markersView = new mFaceMarkersView(getApplicationContext(), null);
        	markersView.setActivity(this);
        	markersView.setWidth(display.getWidth());
        	markersView.setHeight(display.getHeight());
        	markersView.loadImage(BoothConstants.tempDir + BoothConstants.getStartImageName());
        	setContentView(markersView);
        } catch (ExternalStorageReaderException e) {
        	Dialog dialog = Dialogs.create(this, getString(ResourceIds.getStringId("error_read_sd_card")));
        	dialog.show();
        }
    }   	
}
