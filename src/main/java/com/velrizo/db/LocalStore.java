/*
 * Keeps one process-wide SQLite connection whose tables are all built from the TABLES descriptor.
 * Each table gets an autoincrement Id, the listed filter columns and a "data" column. save copies
 * chosen record fields into the filter columns and the whole record's JSON into data. query, first
 * and byId rebuild records from data alone, taking Id from the row. db() reopens the connection
 * whenever it is missing, closed or tied to another application context, so callers need not call
 * init first.
 */
package com.velrizo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * The one SQLite database behind the native layer. Every table keeps the columns the queries
 * filter on plus the whole record (values and children) as JSON in "data". Column names are the
 * accessor names of the models (Uid, OriginalTime, ...).
 */
public final class LocalStore {
    public static final String DATABASE_NAME = "velrizo.db";
    /**
     * Only onCreate builds tables, and the helper runs it only when no database file exists yet.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String EVENTS = "events";
    public static final String ATTACHMENTS = "attachments";
    public static final String COMPLETIONS = "completions";
    public static final String SIGN_INS = "sign_ins";
    public static final String CHANNELS = "channels";
    public static final String CHANNEL_MEMBERS = "channel_members";
    public static final String CONTACTS = "contacts";
    public static final String RECENT_CONTACTS = "recent_contacts";
    public static final String CONTACT_GROUPS = "contact_groups";
    public static final String GROUP_MEMBERS = "group_members";
    public static final String MESSAGES = "messages";
    public static final String CONVERSATIONS = "conversations";
    public static final String ASSISTANT_MESSAGES = "assistant_messages";
    public static final String OFFICIAL_ACCOUNTS = "official_accounts";
    public static final String ACT_INSTANCES = "act_instances";
    public static final String MOMENTS = "moments";
    public static final String FEEDS = "feeds";
    public static final String SESSION = "session";

    /** table, then its filter columns and their SQL types */
    private static final String[][] TABLES = {
            {EVENTS, "Uid TEXT", "OriginalTime INTEGER", "Start INTEGER", "End INTEGER", "Rrule TEXT",
                    "Deleted INTEGER", "Title TEXT", "Location TEXT", "Description TEXT", "CalendarId TEXT",
                    "Source INTEGER", "Type INTEGER", "OriginalEvent TEXT"},
            {ATTACHMENTS, "EventUid TEXT", "InstanceStart INTEGER"},
            {COMPLETIONS, "EventUid TEXT", "InstanceStart INTEGER"},
            {SIGN_INS, "Uid TEXT", "OriginalTime INTEGER"},
            {CHANNELS, "CalendarId TEXT", "Type INTEGER"},
            {CHANNEL_MEMBERS, "CalendarId TEXT", "ServerId INTEGER"},
            {CONTACTS, "ServerId INTEGER", "Type INTEGER", "Name TEXT", "Deleted INTEGER"},
            {RECENT_CONTACTS, "ContactId INTEGER", "ContactType INTEGER", "UpdatedAt TEXT"},
            {CONTACT_GROUPS, "ServerId INTEGER"},
            {GROUP_MEMBERS, "GroupId INTEGER", "ServerId INTEGER"},
            {MESSAGES, "Type INTEGER", "Status INTEGER", "SenderId INTEGER", "CreatedAt TEXT", "kind TEXT"},
            {CONVERSATIONS, "EventId INTEGER", "Uid TEXT", "OriginalTime INTEGER"},
            {ASSISTANT_MESSAGES, "ConversationId INTEGER", "EventUid TEXT", "EventOriginalTime INTEGER"},
            {OFFICIAL_ACCOUNTS, "AccountId INTEGER"},
            {ACT_INSTANCES, "ActivityId INTEGER", "Uid TEXT", "OriginalTime INTEGER"},
            {MOMENTS, "AccountId INTEGER", "ActivityId INTEGER"},
            {FEEDS, "ConversationId INTEGER", "Uid TEXT", "FeedOrder INTEGER"},
            {SESSION, "Name TEXT"},
    };

    /**
     * The open connection and the exact context object it was opened with; db() compares that
     * context by identity to decide whether to reopen.
     */
    private static SQLiteDatabase sDatabase;
    private static Context sContext;

    private LocalStore() {
    }

    /**
     * Opens (and creates on first run) the database. Called by the application at start; every
     * native opens it on first use too.
     */
    public static synchronized void init(Context context) {
        // Prefers the application context and falls back to the given one when that is null, so
        // repeated calls tend to pass the same object to the identity check below.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // An open connection is reused only for the very same context object; any other context or
        // a closed handle leads to a fresh helper.
        if (sDatabase != null && sContext == app && sDatabase.isOpen()) {
            return;
        }
        sContext = app;
        // getWritableDatabase opens the file, running onCreate first when the database does not
        // exist.
        sDatabase = new SQLiteOpenHelper(app, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String[] table : TABLES) {
                    // For the sign_ins entry this builds CREATE TABLE sign_ins (Id INTEGER PRIMARY
                    // KEY AUTOINCREMENT, Uid TEXT, OriginalTime INTEGER, data TEXT).
                    StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table[0])
                            .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
                    for (int i = 1; i < table.length; i++) {
                        sql.append(", ").append(table[i]);
                    }
                    sql.append(", data TEXT)");
                    db.execSQL(sql.toString());
                    if (table.length > 1) {
                        // Only the first filter column is indexed; for sign_ins this creates
                        // sign_ins_Uid ON sign_ins (Uid).
                        String column = table[1].split(" ")[0];
                        db.execSQL("CREATE INDEX " + table[0] + "_" + column + " ON " + table[0] + " (" + column + ")");
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static synchronized SQLiteDatabase db() {
        Context app = currentApplication();
        // Reopens when there is no handle, it was closed, or the running application is a
        // different object than the one stored.
        if (sDatabase == null || !sDatabase.isOpen() || (app != null && app != sContext)) {
            // If the application cannot be looked up, the context from the last init is reused.
            if (app == null) {
                app = sContext;
            }
            init(app);
        }
        return sDatabase;
    }

    private static Context currentApplication() {
        try {
            // Looks up the running Application by reflection; any failure, including a missing
            // class or method, yields null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the descriptor row, with the table name at index 0; names not in TABLES throw, so
     * toValues and save reject unknown tables.
     */
    private static String[] columns(String table) {
        for (String[] t : TABLES) {
            if (t[0].equals(table)) {
                return t;
            }
        }
        throw new IllegalArgumentException(table);
    }

    /** Inserts or updates by the record's Id (given or new) and writes the Id back. */
    public static synchronized long save(String table, NativeHeap.Record record) {
        SQLiteDatabase db = db();
        // A positive Id with no row yet is inserted under that Id, a positive Id with a row
        // updates it, and zero or less gets a new Id. For example, Id 7 with no row 7 is inserted
        // as row 7.
        long id = record.getLong("Id");
        if (id > 0 && !exists(table, id)) {
            id = insert(db, table, record, id);
        } else if (id > 0) {
            db.update(table, toValues(table, record, id), "Id = ?", new String[]{String.valueOf(id)});
        } else {
            id = insert(db, table, record, 0);
        }
        return id;
    }

    private static long insert(SQLiteDatabase db, String table, NativeHeap.Record record, long id) {
        ContentValues values = toValues(table, record, id);
        // Dropping Id lets SQLite choose the next autoincrement value.
        if (id <= 0) {
            values.remove("Id");
        }
        long rowId = db.insert(table, null, values);
        // The record gets the row Id, so the caller's object and the follow-up JSON write agree.
        record.put("Id", rowId);
        // The stored JSON carries the new Id as well.
        db.update(table, toValues(table, record, rowId), "Id = ?", new String[]{String.valueOf(rowId)});
        return rowId;
    }

    private static ContentValues toValues(String table, NativeHeap.Record record, long id) {
        ContentValues values = new ContentValues();
        // On update Id is written with its existing value, so the row key does not change.
        values.put("Id", id);
        String[] cols = columns(table);
        for (int i = 1; i < cols.length; i++) {
            String name = cols[i].split(" ")[0];
            // The kind column is filled from the record's kind field rather than from its values.
            if (name.equals("kind")) {
                values.put("kind", record.kind);
                continue;
            }
            Object v = record.get(name);
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof Number || v instanceof Boolean) {
                values.put(name, NativeHeap.toLong(v, 0));
            } else {
                values.put(name, v.toString());
            }
        }
        // The full record is stored every time, so reads never need the filter columns.
        values.put("data", record.toJson().toString());
        return values;
    }

    public static boolean exists(String table, long id) {
        // Only the id is bound as an argument; the table name is placed straight into the SQL.
        android.database.Cursor c = db().rawQuery("SELECT Id FROM " + table + " WHERE Id = ?", new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public static synchronized List<NativeHeap.Record> query(String table, String where, String[] args, String orderBy, String limit) {
        List<NativeHeap.Record> out = new ArrayList<>();
        // Only Id and data are read; the filter columns serve just the where and orderBy clauses.
        android.database.Cursor c = db().query(table, new String[]{"Id", "data"}, where, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                NativeHeap.Record r = NativeHeap.Record.fromJson(new JSONObject(c.getString(1)));
                // The row's Id overrides any Id in the stored JSON.
                r.put("Id", c.getLong(0));
                out.add(r);
            }
        } catch (org.json.JSONException e) {
            // Unreadable data becomes an unchecked exception; the finally block still closes the
            // cursor.
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return out;
    }

    public static NativeHeap.Record first(String table, String where, String[] args, String orderBy) {
        // Asks for one row at most, so orderBy decides which match comes back.
        List<NativeHeap.Record> list = query(table, where, args, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static NativeHeap.Record byId(String table, long id) {
        // Ids of zero or less return null without touching the database.
        return id > 0 ? first(table, "Id = ?", new String[]{String.valueOf(id)}, null) : null;
    }

    /** A new handle for the first matching row, 0 when there is none. */
    public static long handleOf(NativeHeap.Record record) {
        // A null record returns 0 and nothing is registered; otherwise each call registers the
        // record again.
        return record == null ? 0 : NativeHeap.register(record);
    }

    public static synchronized int delete(String table, String where, String[] args) {
        return db().delete(table, where, args);
    }

    public static long count(String table, String where, String[] args) {
        // A null where counts every row; args are bound to the where placeholders.
        android.database.Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table + (where == null ? "" : " WHERE " + where), args);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Forgets everything stored for the signed-in user (logout). */
    public static synchronized void clearAll() {
        SQLiteDatabase db = db();
        for (String[] table : TABLES) {
            // Rows are removed but tables stay, and SQLite keeps AUTOINCREMENT counters, so new
            // Ids continue after the deleted ones.
            db.delete(table[0], null, null);
        }
    }

    public static String arg(long v) {
        return String.valueOf(v);
    }

    /** Structural equality of two JSON values, independent of key order. */
    public static boolean sameJson(Object a, Object b) {
        return canonical(a).equals(canonical(b));
    }

    /**
     * Builds a string that equal JSON values share. Objects become sorted TreeMap text, so
     * {"b":1,"a":2} and {"a":2,"b":1} both give {a=2, b=1}.
     */
    private static String canonical(Object o) {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            TreeMap<String, String> sorted = new TreeMap<>();
            Iterator<String> keys = j.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                sorted.put(k, canonical(j.opt(k)));
            }
            return sorted.toString();
        }
        if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            // Arrays keep their order and put a comma after every element, so [1,2] becomes
            // [1,2,].
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < a.length(); i++) {
                sb.append(canonical(a.opt(i))).append(',');
            }
            return sb.append(']').toString();
        }
        if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            // Whole numbers print as longs, so 3 and 3.0 both give "3", while 2.5 stays "2.5".
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        // Strings, booleans and null fall back to String.valueOf, giving "null" for a null
        // argument.
        return String.valueOf(o);
    }
}
