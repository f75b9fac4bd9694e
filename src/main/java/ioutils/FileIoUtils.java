/*
 * Static file helpers that throw IOException instead of returning false. openOutputStream creates
 * missing parent folders through forceMkdir before it opens the file, and writeStringToFile builds
 * on it. forceDelete recurses into folders, so their contents are removed before the folder
 * itself.
 */
package ioutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers: open streams (creating parent folders for output), write text, make and delete
 * folders. Failures are thrown as IOException.
 */
public final class FileIoUtils {
    private FileIoUtils() {
    }

    public static InputStream openInputStream(File file) throws IOException {
        // Checked first so that a directory gets its own message instead of the error from the
        // stream constructor.
        if (file.isDirectory()) {
            throw new IOException("File '" + file + "' is a directory");
        }
        return new FileInputStream(file);
    }

    public static OutputStream openOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            forceMkdir(parent);
        }
        // Opens in overwrite mode, so an existing file is truncated.
        return new FileOutputStream(file);
    }

    public static void writeStringToFile(File file, String data, Charset charset) throws IOException {
        try (OutputStream os = openOutputStream(file)) {
            // A null string still creates or empties the file, because the stream is already open
            // at this point.
            if (data != null) {
                os.write(data.getBytes(charset));
            }
        }
    }

    public static void forceMkdir(File dir) throws IOException {
        if (dir.isDirectory()) {
            return;
        }
        // mkdirs can return false when the folder appeared in the meantime, and the second
        // isDirectory check accepts that case. If a plain file sits at the path, both checks fail
        // and the method throws.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Cannot create directory '" + dir + "'");
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    forceDelete(child);
                }
            }
        }
        // A failed delete counts as an error only when the file still exists. A child that cannot
        // be deleted stops the recursion with its own exception.
        if (!file.delete() && file.exists()) {
            throw new IOException("Unable to delete '" + file + "'");
        }
    }
}
