/*
 * SQLite store for messages, with one table whose columns mirror MessageModel. getMessages reads
 * every row into new models, addMessage inserts one row, clearMessages empties the table and
 * getCount counts rows. id is not a key, so inserting the same id twice keeps both rows.
 */
package com.selvoza.typography.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The local store of messages fetched from the server.
 */
public class Database extends SQLiteOpenHelper {
    private static final String TABLE = "messages";
    /**
     * getMessages reads columns by position, so this order must match the index used for each
     * field there.
     */
    private static final String[] COLUMNS = {"id", "time_life", "likes", "views", "state", "title", "body",
            "link", "link_title", "image_url", "create_time"};

    public Database(Context context) {
        // Version 1. onUpgrade does nothing, so raising this leaves an existing table as it is.
        super(context, "typography.db", null, 1);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (id INTEGER, time_life INTEGER, likes INTEGER, views INTEGER, state INTEGER,"
                + " title TEXT, body TEXT, link TEXT, link_title TEXT, image_url TEXT, create_time TEXT)");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<MessageModel> getMessages() {
        ArrayList<MessageModel> models = new ArrayList<>();
        // Null selection and order fetch every row, in SQLite's default order.
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, null);
        while (c.moveToNext()) {
            MessageModel m = new MessageModel();
            m.id = c.getInt(0);
            m.timeLife = c.getInt(1);
            m.like = c.getInt(2);
            m.view = c.getInt(3);
            m.state = c.getInt(4);
            m.title = c.getString(5);
            m.body = c.getString(6);
            m.link = c.getString(7);
            m.linkTitle = c.getString(8);
            m.imageUrl = c.getString(9);
            m.createTime = c.getString(10);
            models.add(m);
        }
        // Closed after the loop so the cursor's window is released; an empty table just skips the
        // loop and returns an empty list.
        c.close();
        return models;
    }

    public void clearMessages() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void addMessage(MessageModel m) {
        ContentValues v = new ContentValues();
        v.put("id", m.id);
        v.put("time_life", m.timeLife);
        // The model's like and view fields go into the plural columns likes and views.
        v.put("likes", m.like);
        v.put("views", m.view);
        v.put("state", m.state);
        v.put("title", m.title);
        v.put("body", m.body);
        v.put("link", m.link);
        v.put("link_title", m.linkTitle);
        v.put("image_url", m.imageUrl);
        v.put("create_time", m.createTime);
        // The row id that insert returns, or -1 on failure, is ignored.
        getWritableDatabase().insert(TABLE, null, v);
    }

    public int getCount() {
        // queryNumEntries returns a long, narrowed here to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }
}
