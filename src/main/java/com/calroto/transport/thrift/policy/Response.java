/*
 * Gson target for policy answers; fields absent from the JSON stay null.
 */
package com.calroto.transport.thrift.policy;

import java.util.Map;

/** The server's answer to a policy request: blocked user ids with the time (epoch ms) of each block, or an error. */
public class Response {
    public Error error;
    public Map<String, Long> timestamps;
}
