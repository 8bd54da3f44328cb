/*
 * Builds client API objects from Retrofit interfaces whose methods return Read or Write. Retrofit
 * is set up with a call adapter factory that turns such methods into Read or Write objects bound
 * to the MobileClient, and that falls back to Retrofit's built-in adapter for other return types.
 * newAPI then wraps the Retrofit implementation in a dynamic proxy that stores, on each returned
 * Write, the interface method that produced it.
 */
package com.sydato.mobileclient;

import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit.BaseUrl;
import retrofit.CallAdapter;
import retrofit.Converter;
import retrofit.ReflectCallAdapter;
import retrofit.Retrofit;
import retrofit.RetrofitAccess;

public class APIFactory {

	private final MobileClient client;
	private final Retrofit retrofit;

	public <T> T newAPI(Class<T> api) {
		// Retrofit's own implementation of the interface; the proxy forwards every call to it.
		final T object = retrofit.create(api);
		return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class[]{api}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				method.setAccessible(true);
				Object result = method.invoke(object, args);
				// Only Write results are tagged; Read and other results pass through unchanged.
				if (result instanceof Write) {
					((Write<?>) result).setMethod(method);
				}
				return result;
			}
		});
	}

	public APIFactory(MobileClient client, Converter.Factory converterFactory, BaseUrl baseUrl) {
		this.client = client;

		this.retrofit = new Retrofit.Builder()
			.baseUrl(baseUrl)
			.addCallAdapterFactory(new CallAdapterFactory())
			.addConverterFactory(converterFactory)
			.build();
	}

	private CallAdapter<?> getCallAdapter(Type type) {
		final Type rawType = RetrofitAccess.getRawType(type);
		// The single type argument, such as User for Read<User>, which the response converter must
		// produce.
		final Type responseType = RetrofitAccess.getSingleParameterUpperBound((ParameterizedType) type);
		// Returns an adapter only when the raw return type is exactly Read or Write; null tells
		// CallAdapterFactory to use the default adapter.
		return rawType == Read.class
			? new ReflectCallAdapter<Object>() {
			@Override
			protected Object adapt(OkHttpClient client, RequestFactory requestFactory, Converter responseConverter, Object[] args) {
				// A null argument array, as for methods without parameters, becomes an empty list.
				List<Object> list = args == null ? Collections.<Object>emptyList() : Arrays.asList(args);
				return new Read<>(APIFactory.this.client, requestFactory, responseConverter, list);
			}

			@Override
			public Type responseType() {
				return responseType;
			}
		}
				: rawType == Write.class
				? new ReflectCallAdapter<Object>() {
					@Override
					protected Object adapt(OkHttpClient client, RequestFactory requestFactory, Converter responseConverter, Object[] args) {
						List<Object> list = args == null ? Collections.<Object>emptyList() : Arrays.asList(args);
						return new Write<>(APIFactory.this.client, requestFactory, responseConverter, list);
					}

					@Override
					public Type responseType() {
						return responseType;
					}
				}
				: null;
	}

	private class CallAdapterFactory implements CallAdapter.Factory {

		/**
		 * Taken from a throwaway Retrofit with no adapters added, whose first factory is therefore
		 * Retrofit's built-in one; the base URL is there only to satisfy the builder.
		 */
		private final CallAdapter.Factory defaultFactory = new Retrofit.Builder()
			.baseUrl("https://localhost")
			.build()
			.callAdapterFactories().get(0);

		@Override
		public CallAdapter<?> get(Type type) {
			CallAdapter<?> adapter = getCallAdapter(type);
			if (adapter == null) {
				adapter = defaultFactory.get(type);
			}
			return adapter;
		}
	}


}
