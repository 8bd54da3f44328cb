package com.sydato.mobileclient.resource;

import com.sydato.mobileclient.WriteListener;
import com.sydato.mobileclient.WriteRequest;

import retrofit.Response;

/**
 * Handles and notifies on actions to a resource.
 *
 * @param <T>        The type of the resource.
 * @param <ID>       The ID of the resource.
 * @param <RESPONSE> The response type of the Action.
 */
public class ActionEngine<T, ID, RESPONSE> implements WriteListener<RESPONSE> {

    private final ResourceStorageEngine<T, ID> storageEngine;
    private final Action<T, ID, RESPONSE> action;

    @Override
    public void start(final WriteRequest request) {
        updateRequest(request, false, null);
    }

    @Override
    public void noNetwork(final WriteRequest request) {
        // noNetwork true with no error marks the request as waiting on connectivity.
        updateRequest(request, true, null);
    }

    @Override
    public void error(final WriteRequest request, final com.sydato.mobileclient.Error error) {
        // An error keeps the in-progress value, so the item shows both the pending change and its
        // failure.
        updateRequest(request, false, error);
    }

    @Override
    public void cancel(final WriteRequest request) {
        storageEngine.cancelRequest(request.id);
    }

    @Override
    public void success(final WriteRequest request, final Response<RESPONSE> response) {
        completeRequest(request, response);
    }

    /**
     * Listens for updates to the storage engine when performing an action.
     *
     * @param storageEngine The engine to receive action updates.
     * @param action        The action to perform.
     */
    public ActionEngine(
            final ResourceStorageEngine<T, ID> storageEngine,
            final Action<T, ID, RESPONSE> action
    ) {
        this.storageEngine = storageEngine;
        this.action = action;
        // The engine registers itself from the constructor, so it may get replayed callbacks for
        // stored writes before the constructor returns.
        action.query().listen(this);
    }

    private void updateRequest(
            final WriteRequest request,
            final boolean noNetwork,
            final com.sydato.mobileclient.Error error
    ) {
        final T t = action.inProgress(request);
        final ID id = action.inProgressID(request);
        final Request<T> requestItem =
                new Request<T>(request.timestamp, request.id, t, noNetwork, error);
        storageEngine.updateRequest(requestItem, id);
    }

    private void completeRequest(final WriteRequest request, final Response<RESPONSE> response) {
        // body is not null-checked here; the write path reports success on HTTP status alone, so
        // an action may get a null response.
        final RESPONSE body = response.body();
        final T t = action.completed(request, body);
        final ID id = action.completedID(request, body);
        storageEngine.completeRequest(request.timestamp, request.id, t, id);
    }
}
