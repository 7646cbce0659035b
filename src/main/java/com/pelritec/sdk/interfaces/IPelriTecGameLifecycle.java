/*
 * Mirrors the Android Activity lifecycle callbacks, passing the Activity as the first argument of
 * each. onActivityResult also forwards the request code, the result code and the returned Intent.
 */
package com.pelritec.sdk.interfaces;

import android.app.Activity;
import android.content.Intent;

public interface IPelriTecGameLifecycle {
	public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data);

	public void onCreate(Activity activity);

	public void onDestroy(Activity activity);

	public void onPause(Activity activity);

	public void onRestart(Activity activity);

	public void onResume(Activity activity);

	public void onStart(Activity activity);

	public void onStop(Activity activity);
}
