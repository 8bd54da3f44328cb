/*
 * Wraps one blocking AccountApi call that a subclass implements in executeRequest. execute returns
 * its result, or on RetrofitError the ErrorResponse from ApiUtil.parseError, each wrapped in an
 * ApiResponse.
 */
package com.sydato.android.network;

import com.sydato.android.model.ErrorResponse;

import support_retrofit.RetrofitError;

public abstract class ApiRequest<T> {

    public ApiResponse<T> execute(AccountApi api) {
        try {
            T impl = executeRequest(api);
            return new ApiResponse<>(impl);

        }catch(RetrofitError e) {
            ErrorResponse error = ApiUtil.parseError(e);
            return new ApiResponse<>(error);
        }
    }

    protected abstract T executeRequest(final AccountApi api);
}
