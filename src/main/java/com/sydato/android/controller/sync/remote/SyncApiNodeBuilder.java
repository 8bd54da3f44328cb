/*
 * Builds the remote Node for a sync edge. The node is made from a Retrofit client for a given API
 * interface, reached through a SyncApi proxy and wrapped in serializers and update adapters.
 * Callers set the preferences, server and Gson through the chained setters before build. A client
 * and an update parser are defaulted when they are absent, and the context may be left unset. The
 * proxy forwards each SyncApi call by name and parameter types to the generated API object, so the
 * API type passed to build has to declare matching public methods.
 */
package com.sydato.android.controller.sync.remote;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sydato.android.core.sync.DataStore;
import com.sydato.android.core.sync.Node;
import com.sydato.android.core.sync.UpdateGenerator;
import com.sydato.android.core.sync.remote.ApiDataStore;
import com.sydato.android.core.sync.remote.ApiDefaultUpdateParser;
import com.sydato.android.core.sync.remote.ApiDeserializer;
import com.sydato.android.core.sync.remote.ApiGenerateUpdate;
import com.sydato.android.core.sync.remote.ApiGsonSerializer;
import com.sydato.android.core.sync.remote.ApiSerializer;
import com.sydato.android.core.sync.remote.ApiUpdate;
import com.sydato.android.core.sync.remote.ApiUpdateGenerator;
import com.sydato.android.core.sync.remote.ApiUpdateParser;
import com.sydato.android.network.ApiUtils;
import com.sydato.android.network.SyncApi;
import com.sydato.android.persistence.SessionState;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import support_retrofit.RequestInterceptor;
import support_retrofit.RestAdapter;
import support_retrofit.client.Client;
import support_retrofit.client.OkClient;

public class SyncApiNodeBuilder {

    private Context context;

    private SharedPreferences sharedPreferences;

    private String server;

    private Gson gson;

    private Client client;

    private ApiUpdateParser updateApiParser;

    /**
     * Adds the ApiUtils headers to each request; when the context is null, no headers are added.
     */
    static public class SyncRequestInterceptor implements RequestInterceptor {

        private Context context;

        public SyncRequestInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public void intercept(RequestFacade request) {
            if (context != null) {
                // Headers are fetched again on every request, so changes made after the node is
                // built still reach later calls.
                Map<String, String> headers = ApiUtils.getHeaders(context);

                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.get(key));
                }
            }
        }

    }

    public SyncApiNodeBuilder setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        return this;
    }

    public SyncApiNodeBuilder setServer(String server) {
        this.server = server;
        return this;
    }

    public SyncApiNodeBuilder setGson(Gson gson) {
        this.gson = gson;
        return this;
    }

    public SyncApiNodeBuilder setClient(Client client) {
        this.client = client;
        return this;
    }

    public SyncApiNodeBuilder setUpdateApiParser(ApiUpdateParser updateApiParser) {
        this.updateApiParser = updateApiParser;
        return this;
    }

    public SyncApiNodeBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Each call makes a new RestAdapter, proxy and Node, but reuses the builder's fields,
     * including any client or parser filled in by an earlier call.
     */
    public <T> Node<List<T>> build(Class<T> itemType, Class<?> apiType) {
        if (sharedPreferences == null) {
            throw new IllegalStateException("Missing shared preferences.");
        }
        if (server == null) {
            throw new IllegalStateException("Missing server url.");
        }
        if (gson == null) {
            throw new IllegalStateException("Missing Gson.");
        }
        if (client == null) {
            // The default is stored in the field itself, so later builds from this builder share
            // this client.
            client = new OkClient();
        }
        if (updateApiParser == null) {
            updateApiParser = new ApiDefaultUpdateParser();
        }
        RestAdapter adapter = new RestAdapter.Builder()
            .setClient(client)
            .setEndpoint(server)
            .setRequestInterceptor(new SyncRequestInterceptor(context))
            .setLogLevel(RestAdapter.LogLevel.NONE)
            .setLog(new RestAdapter.Log() {
                @Override
                public void log(String s) {
                    System.out.println(s);
                }
            })
            .build();
        final Object apiImpl = adapter.create(apiType);

        SyncApi api = (SyncApi) Proxy.newProxyInstance(
            SyncApi.class.getClassLoader(),
            new Class[]{SyncApi.class},
            new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // The method is looked up on the runtime class of the generated object. If the
                    // API type has no public method with that name and parameter types, getMethod
                    // throws NoSuchMethodException here.
                    Method methodImpl = apiImpl.getClass().getMethod(method.getName(), method.getParameterTypes());
                    try {
                        return methodImpl.invoke(apiImpl, args);
                    } catch (InvocationTargetException e) {
                        // Rethrowing the cause gives callers the original exception instead of the
                        // reflection wrapper, for example the RetrofitError that AsyncEdge checks
                        // for network failures.
                        Throwable throwable = e.getTargetException();
                        if (throwable == null) {
                            throw e;
                        } else {
                            throw throwable;
                        }
                    }
                }
            }
        );

        ApiSerializer<T> serializer = new ApiGsonSerializer<T>(gson);
        ApiDeserializer<T> deserializer = new ApiDeserializer<T>(updateApiParser, gson, itemType);
        SessionState sessionState = SessionState.getInstance(sharedPreferences);
        // The session state read from the shared preferences supplies the gbst value through one
        // provider shared by both API wrappers.
        GbstProvider gbstProvider = new SessionStateGbstProvider(sessionState);
        ApiUpdate update = new SyncApiUpdateWrapper(api, gbstProvider);
        ApiGenerateUpdate generateUpdate = new SyncApiGenerateUpdateWrapper(api, gbstProvider);
        // The data store is built from the serializer and the update wrapper, and the update
        // generator from the deserializer and the generate-update wrapper; the Node joins the two.
        DataStore<List<T>> dataStore = new ApiDataStore<T>(serializer, update);
        UpdateGenerator<List<T>> updateGenerator = new ApiUpdateGenerator<T>(deserializer, generateUpdate);
        return new Node<List<T>>(dataStore, updateGenerator);
    }

}
