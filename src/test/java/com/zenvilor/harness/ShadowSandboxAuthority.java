/*
 * Shadows the hidden SdkSandboxActivityAuthority class so that isSdkSandboxActivityIntent always
 * returns false. LocalActivityManager then treats every intent as an ordinary activity start.
 */
package com.zenvilor.harness;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host gap: LocalActivityManager asks whether an intent starts an SDK sandbox activity, which
 * Robolectric cannot answer. No intent of this app does.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSandboxAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
