/*
 * Keeps TV home-screen channels and preview programs as rows in memory and serves ContentProvider
 * calls on them. Every query, update and delete first goes through rows(), which picks rows by
 * table, by an optional row ID, by an optional channel parameter and by the selection terms.
 * Insert gives each row an ID from one counter that both tables share. Channel logos bypass the
 * rows and are plain files in the cache directory.
 */
package com.zendavel.qmediatv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the TV's own provider of home-screen channels (the host's part): channels and
 * preview programs kept as rows in memory, a channel's programs found by its "channel" parameter,
 * a selection of "column = ?" terms joined by AND, and channel logos kept as files.
 */
public class HostTvProvider extends ContentProvider {
    /**
     * Captures the column of one "column = ?" term; find() skips whatever lies between terms, such
     * as AND, so "a = ? AND b = ?" yields a and then b, paired with args[0] and args[1].
     */
    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*=\\s*\\?");
    /**
     * Maps a table name (the URI's first path segment) to its rows keyed by _ID; LinkedHashMap
     * keeps insertion order, which is the order queries return rows in.
     */
    private final Map<String, Map<Long, ContentValues>> mTables = new LinkedHashMap<>();
    /**
     * Both tables share this counter, so a channel and a program never get the same ID; the first
     * insert gets 1.
     */
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        mTables.put("channel", new LinkedHashMap<>());
        mTables.put("preview_program", new LinkedHashMap<>());
        return true;
    }

    private Map<Long, ContentValues> table(Uri uri) {
        Map<Long, ContentValues> table = mTables.get(uri.getPathSegments().get(0));
        if (table == null) {
            throw new IllegalArgumentException("unknown TV provider table: " + uri);
        }
        return table;
    }

    /** The rows that the URI (one row, or a channel's programs) and the selection pick. */
    private synchronized List<ContentValues> rows(Uri uri, String selection, String[] args) {
        // The list holds the stored ContentValues themselves, so update() changes the rows in
        // place.
        List<ContentValues> out = new ArrayList<>();
        // A second path segment, as in channel/7, keeps only the row whose key is that ID.
        List<String> segments = uri.getPathSegments();
        // Set on program URIs built by buildPreviewProgramsUriForChannel, and compared as a string
        // with each row's channel ID column.
        String channel = uri.getQueryParameter("channel");
        for (Map.Entry<Long, ContentValues> row : table(uri).entrySet()) {
            ContentValues values = row.getValue();
            if (segments.size() > 1 && row.getKey() != Long.parseLong(segments.get(1))
                    || channel != null && !channel.equals(values.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID))) {
                continue;
            }
            boolean matches = true;
            // A null selection keeps every row that passed the URI checks.
            if (selection != null) {
                Matcher term = TERM.matcher(selection);
                // Term i takes args[i], and values are compared as strings through getAsString, so
                // a Long _ID of 5 matches "5" and a column the row lacks never matches; &= makes
                // every term required.
                for (int i = 0; term.find(); i++) {
                    matches &= args[i].equals(values.getAsString(term.group(1)));
                }
            }
            if (matches) {
                out.add(values);
            }
        }
        return out;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> rows = rows(uri, selection, args);
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            columns.addAll(Arrays.asList(projection));
        } else {
            // With no projection the columns are the union of the matched rows' keys, in
            // first-seen order; an empty result then gives a cursor with no columns.
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
        }
        // sortOrder is not applied, so rows come in insertion order.
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                // ContentValues.get gives null for a column this row lacks, so that cell is null.
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = mNextId++;
        // The caller's values are copied, so later changes to them don't reach the stored row.
        ContentValues row = new ContentValues(values);
        row.put(TvContract.BaseTvColumns._ID, id);
        table(uri).put(id, row);
        // The query is dropped before the ID is appended, so inserting into
        // preview_program?channel=3 as the third row overall returns preview_program/3.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> rows = rows(uri, selection, args);
        for (ContentValues row : rows) {
            // putAll merges into the stored rows and replaces only the given columns.
            row.putAll(values);
        }
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> rows = rows(uri, selection, args);
        for (ContentValues row : rows) {
            long id = row.getAsLong(TvContract.BaseTvColumns._ID);
            table(uri).remove(id);
            if (uri.getPathSegments().get(0).equals("channel")) {
                // Deleting a channel also deletes its preview programs by re-entering delete()
                // with the channel's program URI; the monitor is reentrant, so the nested call
                // goes ahead.
                delete(TvContract.buildPreviewProgramsUriForChannel(id), null, null);
            }
        }
        return rows.size();
    }

    /** A channel's logo (channel/ID/logo). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Segment 1 is the channel ID, so channel/4/logo maps to tv_logo_4.png in the cache
        // directory; the row tables are not consulted.
        File logo = new File(getContext().getCacheDir(), "tv_logo_" + uri.getPathSegments().get(1) + ".png");
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
