/*
 * Writes the contents of a directory tree into a zip file and names each entry by its path
 * relative to the root, so the root itself gets no entry. Directories are walked with a stack
 * rather than recursion. Each popped directory has its children listed, non-empty subdirectories
 * are pushed for later, and files are streamed into the archive through a fixed-size buffer. The
 * progress monitor is checked before every child and advanced by one for each file written.
 */
package com.ca.lisa.vse.manager.ui.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Deque;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ZipUtil {

    private int bufferSize = 8192;

    private static final String SLASH_SUFFIX = "/"; //$NON-NLS-1$

    /**
     * Zips a directory
     * 
     * @param directory the directory to zip
     * @param zipFile the zip file
     * @param withEmptyDirectories if the empty directories should be included
     * @param monitor the progress monitor
     * @throws IOException
     */
    public void zip(File directory, File zipFile, boolean withEmptyDirectories, IProgressMonitor monitor) throws IOException {

        IProgressMonitor progressMonitor = monitor;
        if (progressMonitor == null) {
            progressMonitor = new NullProgressMonitor();
        }

        // File.toURI ends an existing directory's URI with a slash, so relativize gives, for
        // example, "a/b.txt" for /tmp/d/a/b.txt under /tmp/d.
        final URI base = directory.toURI();
        final Deque<File> queue = new LinkedList<File>();
        queue.push(directory);
        try (OutputStream out = new FileOutputStream(zipFile); 
            ZipOutputStream zout = new ZipOutputStream(out)) {
            while (!queue.isEmpty()) {
                // Cancelling returns at once; try-with-resources still closes both streams,
                // leaving a zip that holds only the entries written so far.
                if (progressMonitor.isCanceled()) {
                    return;
                }
                directory = queue.pop();
                // listFiles returns null when the directory cannot be listed, and such a directory
                // is skipped without an error.
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File kid : files) {
                        if (progressMonitor.isCanceled()) {
                            return;
                        }
                        String name = base.relativize(kid.toURI()).getPath();
                        if (kid.isDirectory()) {
                            String[] contents = kid.list();
                            // A directory whose listing fails also counts as empty, so it is never
                            // descended into, and it is written only when empty directories are
                            // wanted.
                            boolean emptyDirectory = contents == null || contents.length == 0;
                            if (!emptyDirectory) {
                                queue.push(kid);
                            }
                            if (withEmptyDirectories || !emptyDirectory) {
                                // Zip directory entries are marked by a trailing slash, which is
                                // added here if relativize did not already supply one.
                                name = name.endsWith(SLASH_SUFFIX) ? name : name + SLASH_SUFFIX;
                                ZipEntry entry = new ZipEntry(name);
                                entry.setTime(kid.lastModified());
                                zout.putNextEntry(entry);
                            }
                        } else {
                            progressMonitor.subTask(name);
                            progressMonitor.worked(1);
                            ZipEntry entry = new ZipEntry(name);
                            entry.setTime(kid.lastModified());
                            zout.putNextEntry(entry);
                            copy(kid, zout);
                            zout.closeEntry();

                        }
                    }
                }
            }
        }
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[bufferSize];
        while (true) {
            int byteCount = in.read(buffer);
            // read returns -1 at end of stream, which ends the copy; the output stream stays open
            // for the caller.
            if (byteCount < 0) {
                break;
            }
            out.write(buffer, 0, byteCount);
        }
    }

    private void copy(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            // Only the file stream is closed here; the zip stream stays open because the caller
            // closes the entry and goes on to write more entries.
            in.close();
        }
    }

}
