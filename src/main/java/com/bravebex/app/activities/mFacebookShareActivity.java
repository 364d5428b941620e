/*
 * App's own Facebook share screen, inheriting FacebookShareActivity's behaviour unchanged.
 */
package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.FacebookShareActivity;

public class mFacebookShareActivity extends FacebookShareActivity {
}
