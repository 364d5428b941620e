/*
 * Lets the user place four face markers on the start image, then moves on to the compute step.
 * onCreate builds a FaceMarkersView the size of the display, hands it this activity and the start
 * image path in tempDir, and uses it as the content. saveMarkerPositions copies the four marker
 * positions into the Dimensions held by BoothState, opens mComputeActivity and closes this screen.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.bravebex.app.activities.mComputeActivity;
import com.bravebex.appclass.BoothConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.model.Dimensions;
import com.bravebex.boothcore.utils.BoothState;
import com.bravebex.boothcore.utils.Dialogs;
import com.bravebex.boothcore.views.FaceMarkersView;

public class PlaceMarkersActivity extends Activity {

	public FaceMarkersView	markersView;

	/**
	 * Writes markers 1 to 4 into the matching points of the Dimensions object returned by
	 * BoothState, where the next activity can read them.
	 */
	public final void saveMarkerPositions() {

		Dimensions dimensions = BoothState.getInstance(getApplicationContext()).getDimensions();
		dimensions.setPoint1(new Point(markersView.getMarker1().getX(),
				markersView.getMarker1().getY()));
		dimensions.setPoint2(new Point(markersView.getMarker2().getX(),
				markersView.getMarker2().getY()));
		dimensions.setPoint3(new Point(markersView.getMarker3().getX(),
				markersView.getMarker3().getY()));
		dimensions.setPoint4(new Point(markersView.getMarker4().getX(),
				markersView.getMarker4().getY()));

		Intent intent = new Intent(this, mComputeActivity.class);
		startActivity(intent);
		// Finishing means Back from the compute screen does not come back here.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			// Built in code with no attributes and sized from the display below.
			markersView = new FaceMarkersView(getApplicationContext(), null);

			Display display = getWindowManager().getDefaultDisplay();

			markersView.setActivity(this);
			markersView.setWidth(display.getWidth());
			markersView.setHeight(display.getHeight());
			markersView.setImagePath(BoothConstants.tempDir + BoothConstants.getStartImageName());

			// Reached only if the setup above did not throw.
			setContentView(markersView);
		}
		catch (ExternalStorageReaderException e) {
			// On a read error no content view is set, so only the dialog appears.
			Dialogs.create(this, getString(ResourceIds.getStringId("error_read_sd_card"))).show();
		}

	}

}
