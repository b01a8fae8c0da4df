/*
 * Shadows Activity so that getParent() returns the real object's mParent field, read by
 * reflection. That field holds the parent of an activity embedded through an ActivityGroup.
 */
package com.zenvilor.harness;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host gap: Robolectric answers getParent() from its own field, so a tab embedded by the
 * ActivityGroup would see no parent. This gives the real one.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}
}
