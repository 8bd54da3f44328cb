/*
 * Unpacks an archive into the folder beside it, and packs in-memory byte arrays into a new
 * archive, both with plain java.util.zip streams. Unpacking checks each entry's resolved path
 * before writing, creates missing folders, and counts entries so that an archive with none fails.
 */
package com.sydato.android.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives: unpacking a downloaded guide bundle and packing in-memory files.
 */
public class Zip {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Unpacks the archive at zipPath into the folder that holds it, keeping the entries' relative
     * paths. An entry that would land outside that folder, or a file that is not a zip archive,
     * fails with an IOException.
     */
    public static void unzip(String zipPath) throws IOException {
        File zipFile = new File(zipPath);
        File target = zipFile.getAbsoluteFile().getParentFile();
        // The trailing separator stops a sibling folder such as "/data/guide2" from passing the
        // check as if it were inside "/data/guide".
        String targetPath = target.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[BUFFER_SIZE];
        int entries = 0;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                entries++;
                File out = new File(target, entry.getName());
                // Canonicalising resolves ".." parts in entry names, so an entry like "../x" lands
                // outside and is rejected before anything is written.
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    mkdirs(out);
                    continue;
                }
                // An archive may hold file entries without entries for their folders, so each
                // file's parent folder is made first.
                mkdirs(out.getParentFile());
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    // Reads only to the end of the current entry; the zip stream stays open for
                    // the next one.
                    copy(in, os, buffer);
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
        // ZipInputStream can find no entries in a file that is not a zip, so a zero count is the
        // failure signal, raised after the stream is closed.
        if (entries == 0) {
            throw new IOException("Not a zip archive or empty: " + zipPath);
        }
    }

    /**
     * Writes an archive at zipPath whose entry i is named names.get(i) and holds data.get(i).
     */
    public static void zip(String zipPath, List<String> names, List<byte[]> data) throws IOException {
        // Checked before the file is created, so mismatched lists leave nothing on disk.
        if (names.size() != data.size()) {
            throw new IllegalArgumentException("names and data differ in length");
        }
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
        try {
            for (int i = 0; i < names.size(); i++) {
                // Duplicate names make putNextEntry throw a ZipException.
                out.putNextEntry(new ZipEntry(names.get(i)));
                out.write(data.get(i));
                out.closeEntry();
            }
        } finally {
            // Closing the zip stream writes the archive's central directory, which the archive
            // cannot be read without.
            out.close();
        }
    }

    private static void mkdirs(File dir) throws IOException {
        // An existing folder passes; an IOException is thrown only when no folder exists and
        // mkdirs fails.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
