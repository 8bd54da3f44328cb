/*
 * Holds one message part's MIME type and content, which may be bytes in memory, a file in the
 * content directory, or both. getData falls back to reading the file when no bytes are held, and
 * caches what it read. ensureFile goes the other way: it writes the held bytes to the file
 * ContentUtils names and records that file through setFile. Size starts as the byte length and
 * becomes the file length whenever a file is set. Equality and hashing rest on the id alone.
 */
package com.calroto.sdk.internal.messaging.models;

import android.net.Uri;

import com.calroto.sdk.internal.content.ContentUtils;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A message part as the SDK keeps it: its bytes in memory and, once written or downloaded, in a
 * content file under the user's content directory.
 */
public class MessagePartImpl extends MessagePart {
    private final Uri id;
    private final String mimeType;
    private final File contentDir;
    private volatile byte[] data;
    private volatile long size;
    private volatile File file;
    /**
     * Set by the owning MessageImpl when that message is built with this part; null before that.
     */
    private volatile Message message;

    public MessagePartImpl(Uri id, String mimeType, byte[] data, File contentDir) {
        this.id = id;
        this.mimeType = mimeType;
        this.data = data;
        // No bytes gives a size of 0 until a file is set.
        this.size = data == null ? 0 : data.length;
        this.contentDir = contentDir;
    }

    @Override
    public Uri getId() {
        return id;
    }

    @Override
    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    /** The bytes, read from the content file when the part came as content and that was downloaded. */
    @Override
    public byte[] getData() {
        byte[] bytes = data;
        File downloaded = file;
        // Bytes already held win. With neither bytes nor an existing file, the answer is the null
        // bytes value.
        if (bytes != null || downloaded == null || !downloaded.exists()) return bytes;
        bytes = new byte[(int) downloaded.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(downloaded));
            try {
                // readFully fills the whole array or throws, so a file that ends early produces
                // the null answer below.
                in.readFully(bytes);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        // Caches the bytes so later calls skip the file.
        data = bytes;
        return bytes;
    }

    @Override
    public long getSize() {
        return size;
    }

    /** The content file, or null while none was written or downloaded. */
    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
        // A null file clears the reference but leaves the previous size.
        if (file != null) this.size = file.length();
    }

    /**
     * The content as a file, writing the bytes into the content directory first when there is no
     * file yet; null when there are neither bytes nor a file.
     */
    public File ensureFile() {
        File existing = file;
        // A recorded file that has since been removed does not count; the held bytes are written
        // out again.
        if (existing != null && existing.exists()) return existing;
        byte[] bytes = data;
        if (bytes == null) return null;
        File target = ContentUtils.getContentFile(contentDir, this);
        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // On a write failure the answer is null and file stays unset, so the next call tries
            // again.
            return null;
        }
        setFile(target);
        return target;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MessagePartImpl && id.equals(((MessagePartImpl) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
