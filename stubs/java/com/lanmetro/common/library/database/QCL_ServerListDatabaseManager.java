/*
 * Stand-in for the maker's saved-NAS database: one SQLite table of server records, each kept
 * whole (as parcel bytes) beside its id, last-change time and cloud-access flag. Each call opens
 * and closes the database, as callers make a manager per use and never close it.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;

import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class QCL_ServerListDatabaseManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "qcl_server_list.db";
    private static final String TABLE = "server_list";

    public QCL_ServerListDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (unique_id TEXT PRIMARY KEY, modified INTEGER NOT NULL,"
                + " cloud_access INTEGER NOT NULL DEFAULT 0, data BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Newest first. */
    public synchronized ArrayList<QCL_Server> query() {
        ArrayList<QCL_Server> servers = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, null, null, null, null,
                "modified DESC")) {
            while (cursor.moveToNext()) {
                servers.add(fromBytes(cursor.getBlob(0)));
            }
        } finally {
            close();
        }
        return servers;
    }

    public synchronized void insert(QCL_Server server, long modified) {
        try {
            getWritableDatabase().insert(TABLE, null, values(server, modified));
        } finally {
            close();
        }
    }

    /** The number of records changed: 0 when the server is not saved. */
    public synchronized int update(QCL_Server server, long modified) {
        try {
            return getWritableDatabase().update(TABLE, values(server, modified), "unique_id = ?",
                    new String[]{server.getUniqueID()});
        } finally {
            close();
        }
    }

    private static ContentValues values(QCL_Server server, long modified) {
        ContentValues values = new ContentValues();
        values.put("unique_id", server.getUniqueID());
        values.put("modified", modified);
        values.put("data", toBytes(server));
        return values;
    }

    public synchronized int delete(String uniqueID) {
        try {
            return getWritableDatabase().delete(TABLE, "unique_id = ?", new String[]{uniqueID});
        } finally {
            close();
        }
    }

    /** The number of records changed. */
    public synchronized int setCloudAccessPermission(String uniqueID, boolean allowed) {
        ContentValues values = new ContentValues();
        values.put("cloud_access", allowed ? 1 : 0);
        try {
            return getWritableDatabase().update(TABLE, values, "unique_id = ?", new String[]{uniqueID});
        } finally {
            close();
        }
    }

    private static byte[] toBytes(QCL_Server server) {
        Parcel parcel = Parcel.obtain();
        server.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static QCL_Server fromBytes(byte[] data) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        QCL_Server server = QCL_Server.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return server;
    }
}
