package com.pelritec.game.interf;

import android.os.Bundle;

import com.pelritec.game.model.SGResult;

/**
 * 一般的结果处理
 */
public abstract class SGCommonResult {
	public final void onComplete(SGResult result) {
		onComplete(result, new Bundle());
	}

	public abstract void onComplete(SGResult result, Bundle bundle);
}
