/*
 * Plain holder that Gson fills from the error object of a sync answer.
 */
package com.calroto.transport.thrift.sync;

import java.util.Map;

/** An error the server reports: its code number, text and details. */
public class Error {
    public int code;
    public String message;
    public Map<String, String> details;
}
