package com.pelritec.game.interf;

import android.app.Activity;
import android.content.Intent;

/**
 * 渠道的Activity生命周期接口
 */
public interface SGActivityStubInf {

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onRestart(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
