/*
 * Adapts a Thrift sync or policy response into one model object, wrapping nested Thrift structs in
 * model types. Each factory fills only its own fields. The sync path sets error, device, stream,
 * streams, metadata and contents. The policy path sets error and timestamps. The remaining fields
 * stay null.
 */
package com.calroto.transport.model;

import com.calroto.transport.thrift.sync.Content;
import com.calroto.transport.thrift.sync.Response;
import com.calroto.transport.thrift.sync.Stream;
import com.calroto.transport.thrift.sync.StreamMetadata;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SyncResponse {
    private ErrorInfo error;
    private Device device;
    private SyncStream stream;
    private List<SyncStream> streams;
    private StreamMetadata metadata;
    private Set<Content> contents;
    private Map<String, Date> timestamps;

    public final ErrorInfo getError() {
        return this.error;
    }

    public final Device getDevice() {
        return this.device;
    }

    public final SyncStream getStream() {
        return this.stream;
    }

    public final List<SyncStream> getStreams() {
        return this.streams;
    }

    public final StreamMetadata getMetadata() {
        return this.metadata;
    }

    public final Map<String, Date> getTimestamps() {
        return this.timestamps;
    }

    public final Set<Content> getContents() {
        return this.contents;
    }

    public static SyncResponse fromSyncResponse(Response response) {
        SyncResponse syncResponse = new SyncResponse();
        // fromSyncError already returns null for a missing error, so no check is needed here.
        syncResponse.error = ErrorInfo.fromSyncError(response.error);
        syncResponse.device = response.device == null ? null : new Device(response.device);
        syncResponse.stream = response.stream == null ? null : new SyncStream(response.stream);
        // streams stays null rather than empty when the response has no list, so callers can tell
        // an absent list from an empty one.
        List<SyncStream> list = null;
        if (response.streams != null) {
            list = new ArrayList<>();
            for (Stream item : response.streams) {
                list.add(new SyncStream(item));
            }
        }
        syncResponse.streams = list;
        // Metadata and contents keep the same Thrift objects and are not wrapped.
        syncResponse.metadata = response.metadata;
        syncResponse.contents = response.contents;
        return syncResponse;
    }

    public static SyncResponse fromPolicyResponse(com.calroto.transport.thrift.policy.Response response) {
        SyncResponse syncResponse = new SyncResponse();
        syncResponse.error = response.error == null ? null : ErrorInfo.fromPolicyError(response.error);
        // Turns each user's numeric timestamp into a Date, which reads it as milliseconds since
        // the epoch. A null value in the map would throw NullPointerException at longValue().
        Map timestamps = null;
        if (response.timestamps != null) {
            Map byUser = new HashMap();
            for (String userId : response.timestamps.keySet()) {
                byUser.put(userId, new Date(response.timestamps.get(userId).longValue()));
            }
            timestamps = byUser;
        }
        syncResponse.timestamps = timestamps;
        return syncResponse;
    }
}
