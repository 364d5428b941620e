/*
 * App's own camera screen, inheriting all of CameraActivity's behaviour unchanged.
 */
package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.CameraActivity;

public class mCameraActivity extends CameraActivity {
}
