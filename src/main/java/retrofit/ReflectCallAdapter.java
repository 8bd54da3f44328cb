/*
 * Unpacks a Retrofit OkHttpCall by reflection into its client, request factory, response converter
 * and arguments, then passes them to the subclass's adapt so the subclass can build and run the
 * request itself. The four Field handles are looked up once, when the class loads, and a missing
 * field fails class initialization. The final adapt(Call) is the only entry point. It wraps
 * Retrofit's package-private RequestFactory in the public nested class, so subclasses outside the
 * package can still call create.
 */
package retrofit;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.lang.reflect.Field;

/**
 * A call adapter that takes apart the call Retrofit hands it (client, request factory, response
 * converter, arguments) and gives those to adapt, so the caller can run the request its own way.
 */
public abstract class ReflectCallAdapter<T> implements CallAdapter<T> {
    /**
     * Each handle is resolved during static initialization; setAccessible in field lets them be
     * read whatever access the fields declare.
     */
    private static final Field CLIENT = field("client");
    private static final Field REQUEST_FACTORY = field("requestFactory");
    private static final Field RESPONSE_CONVERTER = field("responseConverter");
    private static final Field ARGS = field("args");

    /**
     * Retrofit always hands its adapters an OkHttpCall.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final Object adapt(Call<T> call) {
        try {
            // The casts assume the call is an OkHttpCall whose fields hold these types; Field.get
            // on an object of another class throws IllegalArgumentException, which is not caught
            // here.
            return adapt((OkHttpClient) CLIENT.get(call),
                    new RequestFactory((retrofit.RequestFactory) REQUEST_FACTORY.get(call)),
                    (Converter<T>) RESPONSE_CONVERTER.get(call),
                    (Object[]) ARGS.get(call));
        } catch (IllegalAccessException e) {
            // After setAccessible(true) this is not expected; it is rethrown unchecked so adapt
            // declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param args the method's arguments, null for a method without parameters
     */
    protected abstract Object adapt(OkHttpClient client, RequestFactory requestFactory, Converter<T> responseConverter, Object[] args);

    private static Field field(String name) {
        try {
            // getDeclaredField sees only fields declared on OkHttpCall itself, not inherited ones.
            Field field = OkHttpCall.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Builds the request of one interface method from its arguments; public face of Retrofit's
     * package-private RequestFactory.
     */
    public static final class RequestFactory {
        private final retrofit.RequestFactory delegate;

        RequestFactory(retrofit.RequestFactory delegate) {
            this.delegate = delegate;
        }

        /**
         * Forwards unchanged; args follow the interface method's parameter order and may be null,
         * as passed to adapt.
         */
        public Request create(Object... args) {
            return delegate.create(args);
        }
    }
}
