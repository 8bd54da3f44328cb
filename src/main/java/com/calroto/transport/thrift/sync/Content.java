/*
 * Wire form of content held by the server. Equality and hashing use only id, so a content with a
 * null id equals nothing, not even itself.
 */
package com.calroto.transport.thrift.sync;

/** Content (a large message part) held by the server: its id, size and where to send or fetch it. */
public class Content {
    public String id;
    public long size;
    public String uploadUrl;
    public String downloadUrl;

    @Override
    public boolean equals(Object o) {
        return o instanceof Content && id != null && id.equals(((Content) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
