// Stand-in for the ufotosoft gallery library's GalleryUtil: albums and photos read from MediaStore images.
package com.ufotosoft.gallery.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryUtil {
    private static final String[] COLUMNS = {Media._ID, Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME};

    public static class BucketInfo {
        public int id;
        public String name;
        /** The newest photo of the album and the album's photo count. */
        public String coverPath;
        public int count;
    }

    public static class PhotoInfo {
        public Uri uri;
        public String path;
        public int bucketId;
        String bucketName;
    }

    /** The albums in the order of their newest photo. */
    public static List<BucketInfo> queryBuckets(ContentResolver resolver) {
        Map<Integer, BucketInfo> buckets = new LinkedHashMap<Integer, BucketInfo>();
        for (PhotoInfo photo : query(resolver, null, null)) {
            BucketInfo bucket = buckets.get(photo.bucketId);
            if (bucket == null) {
                bucket = new BucketInfo();
                bucket.id = photo.bucketId;
                bucket.name = photo.bucketName;
                bucket.coverPath = photo.path;
                buckets.put(bucket.id, bucket);
            }
            bucket.count++;
        }
        return new ArrayList<BucketInfo>(buckets.values());
    }

    /** One album's photos, newest first. */
    public static List<PhotoInfo> queryPhotos(ContentResolver resolver, int bucketId) {
        return query(resolver, Media.BUCKET_ID + "=?", new String[]{String.valueOf(bucketId)});
    }

    private static List<PhotoInfo> query(ContentResolver resolver, String selection, String[] args) {
        List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, COLUMNS, selection, args, Media._ID + " DESC");
        if (cursor == null) {
            return photos;
        }
        while (cursor.moveToNext()) {
            PhotoInfo photo = new PhotoInfo();
            photo.uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            photo.path = cursor.getString(1);
            photo.bucketId = cursor.getInt(2);
            photo.bucketName = cursor.getString(3);
            photos.add(photo);
        }
        cursor.close();
        return photos;
    }
}
