package com.pelritec.game;

import android.app.Activity;
import android.content.Intent;

import com.pelritec.game.interf.SGActivityStubInf;

/**
 * 渠道Activity生命周期的基类，渠道按需重写
 */
public class SGActivityStubBase implements SGActivityStubInf {

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
