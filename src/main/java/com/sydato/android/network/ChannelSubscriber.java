/*
 * Wraps a push-subscription update as a queued request. queue() hands a new instance to the shared
 * RequestQueue, and execute() runs gcmPush.updateSubscriptionWithGears() and reports the outcome;
 * the three callbacks do nothing.
 */
package com.sydato.android.network;

import com.sydato.android.controller.GcmPush;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;

import org.json.JSONObject;

import support_retrofit.RetrofitError;

public class ChannelSubscriber implements Request<JSONObject, Object> {

	private final GcmPush gcmPush;
	
	public static void queue(GcmPush gcmPush) {
		RequestQueue requestQueue = RequestQueue.getInstance();
		requestQueue.queue(new ChannelSubscriber(gcmPush));
	}

	public ChannelSubscriber(GcmPush gcmPush) {
		super();
		this.gcmPush = gcmPush;
	}

	@Override
	public Response<JSONObject, Object> execute() {
		try {
			JSONObject result = gcmPush.updateSubscriptionWithGears();
			return Response.success(result);
		} catch (RetrofitError e) {
			// Network failures return Response.retry() instead of an error. Any other
			// RetrofitError yields a bare Object, since onError ignores its argument.
			if (e.isNetworkError()) {
				return Response.retry();
			} else {
				Object error = new Object();
				return Response.error(error);
			}
		}
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onSuccess(JSONObject result) {
	}

	@Override
	public void onError(Object error) {
	}

}
