/*
 * Forwards each Activity lifecycle callback and activity results to the PelriTec game SDK, always
 * calling the base class's handler first and the SDK second. onCreate also initializes the wrapper
 * once the SDK has seen the activity, and onResume and onPause also notify the Adjust helper after
 * the SDK. One shared instance serves the host activity, obtained through getInstance.
 */
package com.pelritec.game.pelritec;

import android.app.Activity;
import android.content.Intent;

import com.pelritec.game.SGActivityStubBase;
import com.pelritec.sdk.PelriTecGameSDK;
import com.pelritec.sdk.utils.PelriTecAdjustUtils;

public class PELRITECActivityStubImpl extends SGActivityStubBase {

	/**
	 * The holder class is loaded only on the first getInstance call, so the JVM builds the single
	 * instance lazily and thread-safely without locking.
	 */
	private static class PELRITECActivityStubImplHolder {
		private static final PELRITECActivityStubImpl instance = new PELRITECActivityStubImpl();
	}

	private static PELRITECActivityStubImpl uniqueInstance;

	private PELRITECActivityStubImpl() {
	};

	public static PELRITECActivityStubImpl getInstance() {
		return PELRITECActivityStubImplHolder.instance;
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		PelriTecGameSDK.getInstance().onCreate(activity);
		// Runs after the SDK's onCreate, so the wrapper is initialized against an SDK that has
		// already received the activity.
		PELRITECWrapper.getInstance().init(activity);
		
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
		PelriTecGameSDK.getInstance().onStart(activity);

	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		PelriTecGameSDK.getInstance().onResume(activity);
		PelriTecAdjustUtils.onResume();
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		PelriTecGameSDK.getInstance().onPause(activity);
		PelriTecAdjustUtils.onPause();
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		PelriTecGameSDK.getInstance().onStop(activity);

	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		PelriTecGameSDK.getInstance().onRestart(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		PelriTecGameSDK.getInstance().onDestroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		// All four arguments reach the SDK unchanged, so it can match its own request codes.
		PelriTecGameSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

}
