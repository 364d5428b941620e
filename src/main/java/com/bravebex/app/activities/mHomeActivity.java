/*
 * App's own home screen, inheriting all of HomeActivity's behaviour unchanged.
 */
package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.HomeActivity;

public class mHomeActivity extends HomeActivity {
}
