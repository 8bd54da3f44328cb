/*
 * Describes one read call: the request factory and its arguments build a fresh OkHttp request on
 * each newRequest call, the converter parses the response, and execute hands the read and a
 * listener to the client.
 */
package com.sydato.mobileclient;

import com.squareup.okhttp.Request;

import java.util.List;

import retrofit.Converter;
import retrofit.ReflectCallAdapter;

public class Read<T> {
    private final MobileClient client;
    private final ReflectCallAdapter.RequestFactory requestFactory;
    final Converter<T> responseConverter;
    private final List<Object> args;

    public void execute(ReadListener<T> listener) {
        client.execute(this, listener);
    }

    public Read(MobileClient client, ReflectCallAdapter.RequestFactory requestFactory, Converter<T> responseConverter, List<Object> args) {
        this.client = client;
        this.requestFactory = requestFactory;
        this.responseConverter = responseConverter;
        this.args = args;
    }

    Request newRequest() {
        return requestFactory.create(args.toArray());
    }
}
