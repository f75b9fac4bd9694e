/*
 * Loads media-store rows into PhotoInfo items grouped into albums. getPhotos and getVideos share
 * one loader: it queries non-empty files newest first, skips rows without a path, and adds each
 * item to the caller's all-media album and to the album for its bucket id, creating that album on
 * first sight. The caller owns the map and the all-media album, so passing the same pair to both
 * loads merges a folder's photos and videos, each load's rows after the previous load's.
 */
package com.melnetor.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydelor.base.album.PhotoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures and videos from the media store into albums (BucketInfo): each
 * item goes into the all-media album and into the album of its folder.
 */
public class GalleryUtil {

    /** One album: its id and name, its items and its cover. */
    public static class BucketInfo {
        /**
         * Starts as the all-media album's id; load overwrites it for each folder album it creates.
         */
        public int bucket_id = GalleryDataServer.ALL_PHOTO_BUCKET_ID;
        public String bucket_name;
        public List<PhotoInfo> innerItem = new ArrayList<>();
        public PhotoInfo cover;
        /**
         * Neither thumb field is set by this class's loaders.
         */
        public String thumb_data;
        public Uri thumb_uri;
    }

    private static final String[] IMAGE_COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
    };

    /**
     * The image columns plus DURATION, which read copies only when the projection has it.
     */
    private static final String[] VIDEO_COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION,
    };

    public static void getPhotos(Context context, Map<Integer, BucketInfo> buckets, BucketInfo all) {
        load(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS,
                PhotoInfo.TYPE_IMAGE, buckets, all);
    }

    /**
     * Unlike getPhotos, this queries through the resolver it is given.
     */
    public static void getVideos(Context context, ContentResolver cr, Map<Integer, BucketInfo> buckets, BucketInfo all) {
        load(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, PhotoInfo.TYPE_VIDEO, buckets, all);
    }

    /** The item of one media-store row, or null when the row is not found. */
    public static PhotoInfo getPhotoInfoFromUri(Uri uri, ContentResolver cr) {
        // Try-with-resources closes the cursor and the null check covers a provider that returns
        // none; the row is always read as an image.
        try (Cursor cursor = cr.query(uri, IMAGE_COLUMNS, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                PhotoInfo info = read(cursor, PhotoInfo.TYPE_IMAGE);
                info.uri = uri;
                return info;
            }
        }
        return null;
    }

    private static void load(ContentResolver cr, Uri table, String[] columns, int type,
                             Map<Integer, BucketInfo> buckets, BucketInfo all) {
        // Zero-size rows are left out and the rest come newest first, so within one load every
        // album keeps that order.
        try (Cursor cursor = cr.query(table, columns, MediaStore.MediaColumns.SIZE + ">0", null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) return;
            while (cursor.moveToNext()) {
                PhotoInfo info = read(cursor, type);
                // A row without a file path goes into neither album.
                if (info._data == null) continue;
                info.uri = ContentUris.withAppendedId(table, info._id);
                all.innerItem.add(info);
                BucketInfo bucket = buckets.get(info.bucket_id);
                if (bucket == null) {
                    bucket = new BucketInfo();
                    bucket.bucket_id = info.bucket_id;
                    // The album takes its name from the row that creates it; later rows of that
                    // bucket reuse it.
                    bucket.bucket_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                    buckets.put(info.bucket_id, bucket);
                }
                bucket.innerItem.add(info);
            }
        }
    }

    private static PhotoInfo read(Cursor cursor, int type) {
        PhotoInfo info = new PhotoInfo();
        info.type = type;
        // getColumnIndexOrThrow throws for a column outside the projection, so each column read
        // this way must be in both column arrays.
        info._id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
        info._data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        info.mName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
        info.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
        info.date_added = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
        info.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
        info.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
        info.bucket_id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID));
        // getColumnIndex gives -1 for a column that is not projected, so images keep the item's
        // default duration.
        int duration = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
        if (duration >= 0) info.duration = cursor.getLong(duration);
        return info;
    }
}
