/*
 * Persistable record of a write call: its id, serialized method, arguments and timestamp, plus the
 * outcome held as a response or an error. toWrite rebuilds a live Write by deserializing the
 * method, creating an API instance for its declaring class and invoking the method with the stored
 * arguments.
 */
package com.sydato.mobileclient;

import com.sydato.core.Methods;
import com.squareup.okhttp.Response;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class SerializableWrite {
    /**
     * Not final: fromWrite and the five-argument constructor leave it at 0 unless the six-argument
     * constructor sets it.
     */
    public long timestamp;
    public final String id;
    public final String methodString;
    public final List<Object> args;

    private Response response;
    private Error error;

    public static SerializableWrite fromWrite(String id, Write write) {
        return new SerializableWrite(id, write.methodString, write.args, null, null);
    }

    public WriteRequest toRequest() {
        return new WriteRequest(this.id, this.args, this.timestamp);
    }

    public Write toWrite(APIFactory apiFactory) {
        Method method = getMethod();
        Object api = apiFactory.newAPI(method.getDeclaringClass());

        try {
            // Reflection failures and exceptions thrown by the method are rethrown wrapped in
            // RuntimeException; a method that returns something other than a Write fails on the
            // cast.
            return (Write)method.invoke(api, args.toArray());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private Method getMethod() {
        try {
            Method method = Methods.deserialize(methodString);
            // Allows invoking methods that are not public.
            method.setAccessible(true);
            return method;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The setters keep at most one of response and error non-null, giving three states: complete,
     * failed, or in progress when both are null; a constructor given both leaves complete and
     * failed both true.
     */
    public void setComplete(Response response) {
        this.error = null;
        this.response = response;
    }

    public void setError(Error error) {
        this.error = error;
        this.response = null;
    }

    public void setInProgress() {
        this.response = null;
        this.error = null;
    }

    public Response getResponse() {
        return response;
    }

    public boolean complete() {
        return response != null;
    }

    public Error getError() {
        return error;
    }

    public boolean failed() {
        return error != null;
    }

    public boolean inProgress() {
        return response == null && error == null;
    }

    public SerializableWrite(long timestamp, String id, String methodString, List<Object> args, Response response, Error error) {
        this(id, methodString, args, response, error);
        this.timestamp = timestamp;
    }

    public SerializableWrite(String id, String methodString, List<Object> args, Response response, Error error) {
        this.id = id;
        this.methodString = methodString;
        this.args = args;
        this.response = response;
        this.error = error;
    }
}
