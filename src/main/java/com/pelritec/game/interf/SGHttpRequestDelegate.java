package com.pelritec.game.interf;

import com.pelritec.sdk.net.SGResponse;
import com.pelritec.sdk.net.SGResponseJson;

/**
 * Http请求回调
 */
public abstract class SGHttpRequestDelegate {
	public void response(SGResponse response) {
		onComplete(new SGResponseJson(response));
	}

	public abstract void onComplete(SGResponseJson responseJson);
}
