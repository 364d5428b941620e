/*
 * App's own info screen, inheriting all of InfosActivity's behaviour unchanged.
 */
package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.InfosActivity;

public class mInfosActivity extends InfosActivity {
}
