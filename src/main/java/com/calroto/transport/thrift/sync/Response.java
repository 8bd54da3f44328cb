/*
 * One catch-all answer shape for sync requests; each endpoint fills only its own field, plus error
 * when it fails.
 */
package com.calroto.transport.thrift.sync;

import java.util.List;
import java.util.Set;

/** The server's answer to a sync request; fields not in the answer stay null. */
public class Response {
    public Error error;
    public String device;
    public Stream stream;
    public List<Stream> streams;
    public StreamMetadata metadata;
    public Set<Content> contents;
    public List<Event> events;
}
