/*
 * Static helpers that move data between app assets, the file system and memory. copyAssets walks
 * an asset tree and hands each leaf file to saveStreamToFile, which writes only files that don't
 * exist yet. copyFile, and openStream when fullCache is set, pass bytes through xorStreamCopy, so
 * a file copied by copyFile reads back as its original bytes through a cached openStream. readText
 * sends a path starting with "/" to readFileText, which reads through openStream, and any other
 * path to readAssetText. Most methods print and swallow IOExceptions rather than throwing them.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import ioutils.FileIoUtils;
import ioutils.StreamUtils;

public class FileUtils {
    public FileUtils() {
    }

    /**
     * Copies the asset at oldPath, a single file or a whole folder, into the directory newPath,
     * recursing into subfolders; an empty newPath does nothing, and an IOException is printed and
     * ends the copy. Files already present at the target stay unchanged because saveStreamToFile
     * skips them.
     */
    public static void copyAssets(Context context, String oldPath, String newPath) {
        if (!TextUtils.isEmpty(newPath)) {
            // Trailing separators are stripped so the joins below add exactly one separator, e.g.
            // "out/" with "a.txt" gives "out/a.txt".
            if (newPath.endsWith(File.separator)) {
                newPath = newPath.substring(0, newPath.length() - 1);
            }

            // AssetManager lists the asset root under the empty path, so both an empty oldPath and
            // "/" map to "".
            if (TextUtils.isEmpty(oldPath) || oldPath.equals(File.separator)) {
                oldPath = "";
            } else if (oldPath.endsWith(File.separator)) {
                oldPath = oldPath.substring(0, oldPath.length() - 1);
            }

            AssetManager assetManager = context.getAssets();

            try {
                File dir = new File(newPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // An asset file lists no children, so an empty array means oldPath names a single
                // file rather than a folder.
                String[] fileNames = assetManager.list(oldPath);
                String fileName;
                if (fileNames.length > 0) {
                    for(String fileName_           : fileNames) {
                        // Listed names are relative to oldPath, so they are joined back onto it
                        // before being listed or opened; at the root the bare name is used.
                        fileName = TextUtils.isEmpty(oldPath) ? fileName_ : oldPath + File.separator + fileName_;
                        String[] childFileNames = assetManager.list(fileName);
                        // A child with children of its own is a folder and is copied by recursion
                        // into a same-named subdirectory; anything else is streamed to disk.
                        if (!TextUtils.isEmpty(fileName) && childFileNames.length > 0) {
                            copyAssets(context, fileName, newPath + File.separator + fileName_);
                        } else {
                            // saveStreamToFile closes this stream, so it is not closed here.
                            InputStream is = assetManager.open(fileName);
                            saveStreamToFile(newPath + File.separator + fileName_, is);
                        }
                    }
                } else {
                    InputStream is = assetManager.open(oldPath);
                    // Takes oldPath from its last separator onward, e.g. "fonts/a.ttf" gives
                    // "/a.ttf", which is then joined under newPath.
                    fileName = oldPath.contains(File.separator) ? oldPath.substring(oldPath.lastIndexOf(File.separator), oldPath.length()) : oldPath;
                    saveStreamToFile(newPath + File.separator + fileName, is);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Creates any missing parent directories and then an empty file; createNewFile leaves an
     * existing file as it is, and an IOException is printed with the File returned anyway, so the
     * result doesn't show whether creation worked.
     */
    public static File createFile(String path) {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Copies srcFile, or the whole tree below a directory, to dstFile, but each regular file's
     * bytes are inverted by xorStreamCopy rather than copied verbatim. Directories recurse child
     * by child under the same names, and target folders are created by mkdirs on each file's
     * parent.
     */
    public static void copyFile(File srcFile, File dstFile) {
        if (!srcFile.isDirectory()) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                dstFile.getParentFile().mkdirs();
                dstFile.createNewFile();
                inputStream = new FileInputStream(srcFile);
                outputStream = new FileOutputStream(dstFile);
                xorStreamCopy(inputStream, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    StreamUtils.close(inputStream, outputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            File[] files = srcFile.listFiles();

            for (File file : files) {
                copyFile(file, new File(dstFile, file.getName()));
            }
        }

    }

    // Copies the stream while inverting every byte.
    public static void xorStreamCopy(InputStream is, OutputStream os) throws IOException {
        // Works in 1024-byte chunks until read returns -1; neither stream is flushed or closed
        // here, so the caller owns both.
        byte[] buffer = new byte[1024];

        int bytesRead;
        while((bytesRead = is.read(buffer)) != -1) {
            for(int i = 0; i < bytesRead; ++i) {
                // XOR with -1, all bits set, flips every bit, e.g. 0x3C becomes 0xC3, and applying
                // it twice restores the byte; only the first bytesRead bytes are changed because
                // the rest of the buffer holds older data.
                buffer[i] = (byte)(buffer[i] ^ -1);
            }

            os.write(buffer, 0, bytesRead);
        }

    }

    /**
     * Deletes a file or a directory tree, children first because File.delete refuses a non-empty
     * directory; results of delete are ignored, so entries may remain.
     */
    private static void deleteRecursively(File dir) {
        if (dir != null) {
            if (dir.exists() && !dir.isDirectory()) {
                dir.delete();
            }

            File[] files = dir.listFiles();
            // listFiles returns null for a plain file or an unreadable path, so such an entry is
            // just deleted; for a file already removed above, this delete returns false.
            if (files == null) {
                dir.delete();
            } else {
                for (File child : files) {
                    deleteRecursively(child);
                }
                dir.delete();
            }

        }
    }

    /**
     * Any Throwable from forceDelete, errors included, falls back to deleteRecursively, so nothing
     * reaches the caller.
     */
    public static void deleteFile(File file) {
        try {
            FileIoUtils.forceDelete(file);
        } catch (Throwable e) {
            deleteRecursively(file);
        }

    }

    /**
     * A null path makes the File constructor throw, which is reported as false.
     */
    public static boolean fileExists(String path) {
        try {
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Delegates to FileIoUtils.forceMkdir and lets its IOException reach the caller;
     * ensureDirectory calls it before falling back to mkdirs.
     */
    public static void touchFile(File file) throws IOException {
        FileIoUtils.forceMkdir(file);
    }

    /**
     * File.list returns null for a regular file, so a file path yields false, as does an empty
     * directory.
     */
    public static boolean hasFiles(File dir) {
        if (!dir.exists()) {
            return false;
        }
        String[] names = dir.list();
        return names != null && names.length > 0;
    }

    public static boolean dirHasFiles(String dir) {
        return hasFiles(new File(dir));
    }

    /**
     * Returns true when anything already exists at dirPath, even a regular file; otherwise
     * touchFile is tried, its failure printed, and mkdirs decides the result if the path is still
     * missing.
     */
    public static boolean ensureDirectory(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            try {
                touchFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return !file.exists() ? file.mkdirs() : true;
        } else {
            return true;
        }
    }

    // Absolute paths are read from disk, others from assets; with fullCache the content is decoded into memory.
    public static InputStream openStream(Context context, String path, boolean fullCache) throws IOException {
        // Returns null for an empty path, for a relative path with no context, or after an
        // IOException; a non-null stream must be closed by the caller.
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            InputStream is = null;
            InputStream result;
            ByteArrayOutputStream baos;

            try {
                if (path.startsWith("/")) {
                    is = FileIoUtils.openInputStream(new File(path));
                } else if (context != null) {
                    is = context.getAssets().open(path);
                }

                // Without fullCache the raw bytes come straight from the open stream; with it
                // every byte is inverted, so a file written by copyFile reads as its original
                // content.
                if (!fullCache || is == null) {
                    return is;
                }

                baos = new ByteArrayOutputStream();
                xorStreamCopy(is, baos);
                // The source is closed once fully buffered, so the returned ByteArrayInputStream
                // holds no file or asset handle.
                StreamUtils.closeQuietly(is);
                result = new ByteArrayInputStream(baos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
                StreamUtils.closeQuietly(is);
                return null;
            }

            try {
                baos.close();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                StreamUtils.closeQuietly(result);
                return result;
            }
        }
    }

    /**
     * Writes with the platform default charset, while readAssetText and readFileText decode UTF-8;
     * any exception is printed and dropped.
     */
    public static void writeString(String str, String path) {
        try {
            FileIoUtils.writeStringToFile(new File(path), str, Charset.defaultCharset());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the asset's UTF-8 text, or "" when context or asset is null or the read fails, since
     * the IOException is caught here despite the signature.
     */
    public static String readAssetText(Context context, String asset) throws IOException {
        if (context != null && asset != null) {
            String result = "";
            InputStream is = null;

            try {
                is = context.getAssets().open(asset);
                result = StreamUtils.readString(is, StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(is);
            }

            return result;
        } else {
            return "";
        }
    }

    /**
     * Copies the stream's bytes unchanged, and only when no file exists at filePath, so an
     * existing file is never overwritten. The finally block closes is as well as os, so the caller
     * hands over the stream.
     */
    public static void saveStreamToFile(String filePath, InputStream is) throws IOException {
        File file = new File(filePath);
        OutputStream os = null;

        try {
            if (!file.exists()) {
                os = FileIoUtils.openOutputStream(file);
                StreamUtils.copy(is, os);
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(os, is);
        }

    }

    /**
     * Any exception, for instance from a null asset, yields "".
     */
    public static String readText(Context context, String asset) {
        try {
            return asset.startsWith("/") ? readFileText(context, asset) : readAssetText(context, asset);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Uses openStream without fullCache, so bytes are decoded as UTF-8 without inversion; a path
     * not starting with "/" opens an asset instead, and "" is returned when nothing opens or
     * reading fails.
     */
    public static String readFileText(Context context, String file) throws IOException {
        String result = "";
        InputStream is = null;

        try {
            is = openStream(context, file, false);
            if (is != null) {
                result = StreamUtils.readString(is, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(is);
        }

        return result;
    }

    /**
     * Returns the bare name, not the full path, of the first entry in listFiles order whose
     * trimmed, lower-cased name ends in .aac or .mp3; null when nothing matches or path can't be
     * listed.
     */
    public static String findAudioFile(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for(int i = 0; i < files.length; ++i) {
                String name = files[i].getName();
                if (name.trim().toLowerCase().endsWith(".aac") || name.trim().toLowerCase().endsWith(".mp3")) {
                    return name;
                }
            }
        }

        return null;
    }
}
