package com.sydato.android.thread;

import com.sydato.android.network.ApiUtil;

import java.io.IOException;

import retrofit.Call;
import retrofit.Response;

/**
 * Convenience extension to Task for Retrofit-specific call implementations
 */
public abstract class CallTask<OBJECT, DATA> implements Task<OBJECT, DATA> {
	@Override
	public DATA task() {
		try {
			Response<DATA> response = call().execute();
			// A non-2xx reply is turned into an error here, so callers only ever see a body from a
			// successful response.
			if (!response.isSuccess()) throw ApiUtil.ERROR_FACTORY.toRetrofitError(response);
			return response.body();
		} catch (IOException ioe) {
			// Transport failures are rethrown as the same unchecked error type, so task() declares
			// no checked exception.
			throw ApiUtil.ERROR_FACTORY.toRetrofitError(ioe);
		}
	}

	/** Create the network request call that task() executes */
	public abstract Call<DATA> call();
}
