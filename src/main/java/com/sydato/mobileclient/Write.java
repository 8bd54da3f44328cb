package com.sydato.mobileclient;

import com.sydato.core.Methods;

import java.lang.reflect.Method;
import java.util.List;

import retrofit.Converter;
import retrofit.ReflectCallAdapter;

/**
 * A recorded call on the mobile client that can either be executed as a write or used to query
 * and listen for writes of the same method.
 */
public class Write<T> {
    final List<Object> args;
    final Converter<T> responseConverter;
    private final MobileClient client;
    private final ReflectCallAdapter.RequestFactory requestFactory;
    private boolean execute = false;
    private boolean query = false;
    String methodString;

    /**
     * Null, Boolean.FALSE and any Number equal to zero (0, 0L, 0.0, -0.0) count as zero. Any other
     * type, such as a String, never does.
     */
    private static boolean isZeroValue(Object v) {
        if (v != null) {
            Class t = v.getClass();
            if (t == Boolean.class && Boolean.FALSE.equals(v)) {
                return true;
            }
            if (Number.class.isAssignableFrom(t) && ((Number) v).doubleValue() == 0) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    public Write(MobileClient client,
                 ReflectCallAdapter.RequestFactory requestFactory,
                 Converter<T> responseConverter,
                 List<Object> args) {
        this.client = client;
        this.requestFactory = requestFactory;
        this.responseConverter = responseConverter;
        this.args = args;
    }

    /**
     * Execute the operations in this {@link Write} which represents any mutation.
     *
     * @return the ID of the write
     */
    public String execute() {
        // execute and query are mutually exclusive on one object. Whichever runs first sets its
        // flag, and the other then throws IllegalStateException.
        if (query == true) {
            throw new IllegalStateException("Cannot call execute() and either listen() or query() on the same object");
        }
        execute = true;
        return this.client.execute(this);
    }

    /**
     * Execute the operations in this {@link Write} and listen for updates to the resulting write.
     *
     * @return the ID of the write
     */
    public String execute(final WriteListener<T> listener) {
        final String id = execute();
        // The matcher is bound to the ID returned by execute, so this listener only sees that one
        // write.
        client.listen(this, new Matcher() {
            @Override
            public boolean matches(WriteRequest request) {
                return id.equals(request.id);
            }
        }, listener);
        return id;
    }

    public void listen(WriteListener<T> listener) {
        // query() with no arguments resolves to the ParamMatcher varargs overload with an empty
        // array, which matches every write of this method.
        query().listen(listener);
    }

    /**
     * Creates a query over writes of this method that match the given matcher, or all of them if
     * the matcher is null. The call must have been made with zero-value parameters.
     */
    public WriteQuery<T> query(Matcher matcher) {
        if (execute == true) {
            throw new IllegalStateException("Cannot call execute() and either listen() or query() on the same object");
        }
        // This check runs before the query flag is set, so a rejected call leaves the object free
        // for execute().
        ensureZeroValueArgs();
        query = true;
        if (matcher == null) {
            matcher = new Matcher() {
                @Override
                public boolean matches(WriteRequest request) {
                    return true;
                }
            };
        }
        return new WriteQuery<T>(client, this, matcher);
    }

    public WriteQuery<T> query(final ParamMatcher... paramMatchers) {
        return query(new Matcher() {
            @Override
            public boolean matches(WriteRequest request) {
                // A null ParamMatcher skips its position, and parameters beyond the last matcher
                // are not checked.
                for (int i = 0; i < paramMatchers.length; i++) {
                    final ParamMatcher paramMatcher = paramMatchers[i];
                    final Object param = request.getParam(i);
                    if (paramMatcher != null && !paramMatcher.matches(param)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    com.squareup.okhttp.Request newRequest() {
        return requestFactory.create(this.args.toArray());
    }

    void setMethod(Method method) {
        this.methodString = Methods.serialize(method);
    }

    private void ensureZeroValueArgs() {
        for (Object arg : this.args) {
            if (!isZeroValue(arg)) {
                String methodString;
                // Falls back to the raw serialized string if it cannot be turned into Class.method
                // form.
                try {
                    Method method = Methods.deserialize(this.methodString);
                    methodString = method.getDeclaringClass().getName() + "." + method.getName();
                } catch (Exception e) {
                    methodString = this.methodString;
                }
                String s = "Write.query() called but associated method "+methodString+" was not called with zero-value parameters "+this.args+".";
                throw new IllegalArgumentException(s);
            }
        }
    }
}
