package com.calroto.transport.thrift.sync;

import java.util.Map;

/** Key-value metadata the server keeps for one stream (conversation). */
public class StreamMetadata {
    public String streamId;
    public Map<String, String> values;
}
