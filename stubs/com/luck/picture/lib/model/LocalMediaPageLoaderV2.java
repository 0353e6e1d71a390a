package com.luck.picture.lib.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.listener.OnQueryDataResultListener;
import com.zenmerex.router.album.LocalMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the PictureSelector fork's LocalMediaPageLoaderV2: reads the device's pictures and
 * videos from Android's MediaStore, newest first, one page at a time (pages count from 1), of the
 * kinds PictureSelectionConfig asks for (chooseMode, isGif, pageSize), and hands each page to the
 * listener on the main thread.
 */
public final class LocalMediaPageLoaderV2 {
    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    private static final String[] COLUMNS = {
            MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE, MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.BUCKET_ID};
    private static LocalMediaPageLoaderV2 instance;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    private LocalMediaPageLoaderV2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalMediaPageLoaderV2 getInstance(Context context) {
        if (instance == null) instance = new LocalMediaPageLoaderV2(context);
        return instance;
    }

    /** One page of media; a bucketId of -1 takes every folder. */
    public void loadPageMediaData(long bucketId, int page, OnQueryDataResultListener<LocalMedia> listener) {
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        int pageSize = config.pageSize;
        worker.execute(() -> {
            List<LocalMedia> list = new ArrayList<>();
            boolean more = false;
            int offset = (page - 1) * pageSize;
            try (Cursor cursor = query(config, bucketId, pageSize + 1, offset)) {
                // a provider that ignores the offset answers from the first row
                if (cursor != null && !honoured(cursor, ContentResolver.QUERY_ARG_OFFSET)) cursor.moveToPosition(offset - 1);
                while (cursor != null && cursor.moveToNext()) {
                    if (list.size() == pageSize) {
                        more = true;
                        break;
                    }
                    list.add(media(cursor));
                }
            }
            boolean hasMore = more;
            main.post(() -> listener.onComplete(list, page, hasMore));
        });
    }

    private Cursor query(PictureSelectionConfig config, long bucketId, int limit, int offset) {
        List<String> where = new ArrayList<>();
        List<String> args = new ArrayList<>();
        int image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, video = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        if (config.chooseMode == PictureMimeType.ofImage()) {
            where.add(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + image);
        } else if (config.chooseMode == PictureMimeType.ofVideo()) {
            where.add(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + video);
        } else {
            where.add("(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + image + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + video + ")");
        }
        if (!config.isGif) {
            where.add(MediaStore.MediaColumns.MIME_TYPE + "!=?");
            args.add("image/gif");
        }
        if (bucketId != -1) {
            where.add(MediaStore.MediaColumns.BUCKET_ID + "=?");
            args.add(String.valueOf(bucketId));
        }
        Bundle queryArgs = new Bundle();
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, String.join(" AND ", where));
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args.toArray(new String[0]));
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Files.FileColumns._ID + " DESC");
        queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
        queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
        return context.getContentResolver().query(FILES, COLUMNS, queryArgs, null);
    }

    private static boolean honoured(Cursor cursor, String arg) {
        String[] honoured = cursor.getExtras().getStringArray(ContentResolver.EXTRA_HONORED_ARGS);
        return honoured != null && java.util.Arrays.asList(honoured).contains(arg);
    }

    private static LocalMedia media(Cursor c) {
        LocalMedia m = new LocalMedia();
        m.setId(c.getLong(0));
        m.setRealPath(c.getString(1));
        m.setMimeType(c.getString(2));
        m.setWidth(c.getInt(3));
        m.setHeight(c.getInt(4));
        m.setDuration(c.getLong(5));
        m.setSize(c.getLong(6));
        Uri table = c.getInt(7) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        m.setPath(ContentUris.withAppendedId(table, m.getId()).toString());
        return m;
    }
}
