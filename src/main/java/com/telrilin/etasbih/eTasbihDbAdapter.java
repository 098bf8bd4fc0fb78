/*
 * Stores everything the tasbih counter keeps in one SQLite database: phrases, phrase types, groups
 * of phrases with per-member counts, per-session history for phrases and groups, per-day totals,
 * name/value settings and a login table. A caller constructs the adapter with a Context and calls
 * open() before any other method; open() runs the nested SQLiteOpenHelper, which builds the schema
 * on a new database or migrates an older one. The insertSome... methods seed phrases, types and
 * settings, and each does nothing once its table holds a row. loadSettingValues() copies the
 * settings table into an in-memory array that the getParam... lookups read. Fetch methods hand
 * back open cursors the caller must close, while most scalar getters close their own cursors and
 * turn SQL errors into 0, null or -1. getTableData and addTableData dump and reload a table as
 * '#'-separated text, using replace() to keep '#' and line breaks out of the fields.
 */
package com.telrilin.etasbih;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Most statements build their SQL by concatenating column names and numeric ids. setSettingParam,
 * truncateTable and addTableData are the places that pass values as bound parameters instead.
 */
public class eTasbihDbAdapter {
    /**
     * _id is not a real column in any table here. Fetch queries alias each table's own primary key
     * to it, so cursor consumers such as Android's CursorAdapter, which requires a column of that
     * name, can read any of these cursors the same way.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_COUNT = "tasbih_count";
    public static final String KEY_RECORDED_AVG = "recorded_avg";
    public static final String KEY_ELAPSED = "elapsed";
    public static final String KEY_NAME = "name";
    public static final String KEY_NAME_ENGLISH = "name_english";
    public static final String KEY_PHRASE_ID = "phrase_id";
    /**
     * The constant name differs from the column text. The column holds a yyyyMMddHHmmss number in
     * the two history tables and a yyyyMMdd number in the daily table, both written by the
     * set...Values methods, and every recency ordering here sorts on it.
     */
    public static final String KEY_UPDATED = "created_date";
    /**
     * Stored per history row with default 1. The daily-history fetch has no such column and
     * substitutes a constant 1.
     */
    public static final String KEY_STEP_BY = "step_by";
    /**
     * Exists only in the phrase history table, default 0, and is written by setTasbihValues.
     */
    public static final String KEY_TARGET = "target";
    /**
     * Set to 1 for rows made by editTasbihPhrase and editTasbihGroup. It is 0 for rows from
     * createTasbihPhrase, updateTasbihPhrase and createTasbihGroupByUniqueId.
     */
    public static final String KEY_USER_DEFINED = "user_defined";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_GROUP_PHRASE_ID = "group_phrase_id";
    public static final String KEY_HISTORY_ID = "history_id";
    public static final String KEY_SETTING_ID = "setting_id";
    public static final String KEY_VALUE = "setting_value";
    public static final String KEY_TYPE_ID = "type_id";
    /**
     * Alias only, not a column: the group history fetch uses it to name the summed member counts
     * of a group.
     */
    public static final String KEY_GROUP_MAX = "group_max";
    public static final String KEY_PHRASE_TYPE = "phrase_type";
    /**
     * A value of 1 excludes a phrase from fetchAlleTasbihPhrase, and only rows with 0 are counted
     * by getTotalPhrasesCount. The seed data sets it for the rows with unique ids 2 to 99 and
     * 10000 to 10098.
     */
    public static final String KEY_HIDDEN_PHRASE = "hidden_phrase";
    /**
     * A fixed identifier for built-in phrases and phrase types, independent of the autoincrement
     * key; user phrases carry 0. Phrases are looked up, grouped and version-updated by it.
     */
    public static final String KEY_UNIQUE_ID = "unique_id";
    /**
     * updateTasbihPhrase compares against it, so a built-in phrase is rewritten only by a strictly
     * higher version.
     */
    public static final String KEY_PHRASE_VERSION = "phrase_version";
    /**
     * Position of a phrase inside a group. Group fetches sort by it first, then by
     * group_phrase_id.
     */
    public static final String KEY_ORDER = "tasbih_order";

    /**
     * Table names are public and also make up the fixed list that isKnownTable accepts for
     * truncateTable, getTableData and addTableData.
     */
    public static final String SQLITE_TABLE_PHRASES = "tasbih_table_phrases";
    public static final String SQLITE_TABLE_PHRASE_TYPES = "tasbih_table_phrase_types";
    public static final String SQLITE_TABLE_HISTORY = "tasbih_table_history";
    public static final String SQLITE_TABLE_GROUP = "tasbih_table_group";
    public static final String SQLITE_TABLE_GROUP_PHRASES = "tasbih_table_group_phrases";
    public static final String SQLITE_TABLE_GROUP_HISTORY = "tasbih_table_group_history";
    public static final String SQLITE_TABLE_SETTINGS = "tasbih_table_settings";
    public static final String SQLITE_TABLE_HISTORY_DAILY = "tasbih_table_history_daily";

    /**
     * The login table is created by onCreate and onUpgrade, but resetAllTables and checkAllTables
     * leave it alone.
     */
    public static final String SQLITE_TABLE_LOGIN = "tasbih_table_login";

    /**
     * Login-table columns. KEY_ID also serves as the primary key of the daily history table.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_UID = "uid";
    private static final String KEY_CREATED_AT = "created_at";

    /**
     * File name passed to SQLiteOpenHelper. Its version number comes from
     * eTasbih.APP_CURRENT_VERSION, so raising that constant makes the helper call onUpgrade on an
     * existing database.
     */
    private static final String DATABASE_NAME = "eTasbihWorld";

    /**
     * Schema statements use 'if not exists', so checkAllTables can run them against a live
     * database and add only what is missing. onUpgrade repeats the same definitions inline, so a
     * column change must be made in both places to keep new and upgraded databases alike.
     */
    private static final String DATABASE_CREATE_PHRASES =
        "CREATE TABLE if not exists " + SQLITE_TABLE_PHRASES + " (" +
                KEY_PHRASE_ID + " integer PRIMARY KEY autoincrement," +
                KEY_USER_DEFINED + " integer," +
                KEY_RECORDED_AVG + " integer," +
                KEY_NAME + " VARCHAR(400)," +
                KEY_NAME_ENGLISH + " VARCHAR(400)," +
                KEY_HIDDEN_PHRASE + " integer default 0," +
                KEY_PHRASE_TYPE + " integer default 0," +
                KEY_UNIQUE_ID + " integer default 0," +
                KEY_PHRASE_VERSION + " integer default 0" +
        ");";
    /**
     * One row per counting session of a phrase, holding the running count, the elapsed total, the
     * last-write timestamp, the step size and the target.
     */
    private static final String DATABASE_CREATE_HISTORY =
        "CREATE TABLE if not exists " + SQLITE_TABLE_HISTORY + " (" +
                KEY_HISTORY_ID + " integer PRIMARY KEY autoincrement," +
                KEY_PHRASE_ID + " integer default 0," +
                KEY_COUNT + " integer default 0," +
                KEY_ELAPSED + " integer default 0," +
                KEY_UPDATED + " integer default 0," +
                KEY_RECORDED_AVG + " INTEGER default 0," +
                KEY_STEP_BY + " integer default 1," +
                KEY_TARGET + " integer default 0" +
        ");";
    /**
     * Same shape as phrase history, but keyed by group and without a target column.
     */
    private static final String DATABASE_CREATE_GROUP_HISTORY =
        "CREATE TABLE if not exists " + SQLITE_TABLE_GROUP_HISTORY + " (" +
                KEY_HISTORY_ID + " integer PRIMARY KEY autoincrement," +
                KEY_GROUP_ID + " integer default 0," +
                KEY_COUNT + " integer default 0," +
                KEY_ELAPSED + " integer default 0," +
                KEY_UPDATED + " integer default 0," +
                KEY_RECORDED_AVG + " INTEGER default 0," +
                KEY_STEP_BY + " integer default 1" +
        ");";
    /**
     * Link table between groups and phrases. Its tasbih_count is the per-member count that group
     * fetches sum into a group total, and one phrase may appear in many groups or several times in
     * one.
     */
    private static final String DATABASE_CREATE_GROUP_PHRASES =
        "CREATE TABLE if not exists " + SQLITE_TABLE_GROUP_PHRASES + " (" +
                KEY_GROUP_PHRASE_ID + " integer PRIMARY KEY autoincrement," +
                KEY_GROUP_ID + " integer default 0," +
                KEY_PHRASE_ID + " integer default 0," +
                KEY_COUNT + " integer default 0," +
                KEY_ORDER + " integer default 0" +
        ");";
    /**
     * A named group, with names in both text columns and a user-defined flag.
     */
    private static final String DATABASE_CREATE_GROUP =
        "CREATE TABLE if not exists " + SQLITE_TABLE_GROUP + " (" +
                KEY_GROUP_ID + " integer PRIMARY KEY autoincrement," +
                KEY_NAME + " VARCHAR(400)," +
                KEY_NAME_ENGLISH + " VARCHAR(400)," +
                KEY_PHRASE_ID + " integer default 0," +
                KEY_USER_DEFINED + " integer default 0" +
        ");";
    /**
     * Name/value pairs stored as text. The name has no unique constraint, so when a name repeats,
     * getParamValue returns the first match.
     */
    private static final String DATABASE_CREATE_SETTINGS =
        "CREATE TABLE if not exists " + SQLITE_TABLE_SETTINGS + " (" +
                KEY_SETTING_ID + " integer PRIMARY KEY autoincrement," +
                KEY_NAME + " VARCHAR(400)," +
                KEY_VALUE + " VARCHAR(400)" +
        ");";
    /**
     * Types are looked up by unique_id, because that is the value phrases store in phrase_type.
     */
    private static final String DATABASE_CREATE_PHRASE_TYPES =
        "CREATE TABLE if not exists " + SQLITE_TABLE_PHRASE_TYPES + " (" +
                KEY_TYPE_ID + " integer PRIMARY KEY autoincrement," +
                KEY_NAME + " VARCHAR(400)," +
                KEY_NAME_ENGLISH + " VARCHAR(400)," +
                KEY_UNIQUE_ID + " integer default 0" +
        ");";
    /**
     * One row per phrase per calendar day, holding that day's summed count and elapsed time.
     * created_date keeps a yyyyMMdd number, and history_id points at the latest session that added
     * to the row.
     */
    private static final String DATABASE_CREATE_HISTORY_DAILY =
        "CREATE TABLE if not exists " + SQLITE_TABLE_HISTORY_DAILY + " (" +
                KEY_ID + " integer PRIMARY KEY autoincrement," +
                KEY_HISTORY_ID + " integer default 0," +
                KEY_PHRASE_ID + " integer default 0," +
                KEY_COUNT + " integer default 0," +
                KEY_ELAPSED + " integer default 0," +
                KEY_UPDATED + " integer default 0" +
        ");";

    /**
     * email is unique, so addUser with an email that is already stored fails at the insert.
     */
    private static final String DATABASE_CREATE_LOGIN =
        "CREATE TABLE if not exists " + SQLITE_TABLE_LOGIN + " (" +
                KEY_ID + " integer PRIMARY KEY autoincrement," +
                KEY_NAME + " text," +
                KEY_EMAIL + " text unique," +
                KEY_UID + " text," +
                KEY_CREATED_AT + " text" +
        ");";

    /**
     * Used only when open() builds the helper.
     */
    private final Context mCtx;

    /**
     * Null until open(). getIsCreated dereferences it, so that method needs open() first.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Writable handle from the helper. Fetch methods return null while it is null, but the other
     * methods use it directly and require open() to have run.
     */
    private SQLiteDatabase mDb;
    /**
     * Snapshot of the settings table filled by loadSettingValues: row 0 holds names, row 1 the
     * values at the same index. Writes through setSettingParam, setStartCount and the like change
     * only the table, so the snapshot stays stale until loadSettingValues runs again.
     */
    private String mSettings[][];

    private static final String TAG = "TAG";

    /**
     * SQLiteOpenHelper calls onCreate when the database file has no schema yet, and onUpgrade when
     * the stored version is below the one passed to the constructor. Both run during the first
     * getWritableDatabase call in open().
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Set only inside onCreate, so it is true for the helper instance that created a brand-new
         * database. It stays false on later opens and after an upgrade.
         */
        private boolean isCreated = false;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, eTasbih.APP_CURRENT_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            isCreated = true;
            // The drops use IF EXISTS, so on a new file they change nothing and the creates below
            // start from empty tables.
            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_LOGIN);
            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_PHRASES);
            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_HISTORY);
            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_GROUP);
            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_GROUP_PHRASES);
            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_GROUP_HISTORY);
            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_SETTINGS);
            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_PHRASE_TYPES);
            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_HISTORY_DAILY);

            // Creation order does not matter, because no table declares a foreign key.
            db.execSQL(DATABASE_CREATE_LOGIN);
            db.execSQL(DATABASE_CREATE_PHRASES);
            db.execSQL(DATABASE_CREATE_HISTORY);
            db.execSQL(DATABASE_CREATE_GROUP);
            db.execSQL(DATABASE_CREATE_GROUP_PHRASES);
            db.execSQL(DATABASE_CREATE_GROUP_HISTORY);
            db.execSQL(DATABASE_CREATE_SETTINGS);
            db.execSQL(DATABASE_CREATE_PHRASE_TYPES);
            db.execSQL(DATABASE_CREATE_HISTORY_DAILY);
        }

        public boolean getIsCreated() {
            return isCreated;
        }

        /**
         * Runs in two phases. First every table is created if absent, using the full current
         * definitions; then version-gated steps alter or seed older tables. The gates test
         * oldVersion with '<' (the first uses '=='), so they add up: an upgrade from 20 runs the
         * blocks for 28, 40, 410, 460, 470, 480 and 491 in that order, and an upgrade from 1 runs
         * all of them.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A table missing from an older database is created here already in its current shape,
            // login table included.
            db.execSQL("CREATE TABLE if not exists " + SQLITE_TABLE_LOGIN + " (" +
                            KEY_ID + " integer PRIMARY KEY autoincrement," +
                            KEY_NAME + " text," +
                            KEY_EMAIL + " text unique," +
                            KEY_UID + " text," +
                            KEY_CREATED_AT + " text" +
            ");");

            db.execSQL("CREATE TABLE if not exists " + SQLITE_TABLE_PHRASES + " (" +
                            KEY_PHRASE_ID + " integer PRIMARY KEY autoincrement," +
                            KEY_USER_DEFINED + " integer," +
                            KEY_RECORDED_AVG + " integer," +
                            KEY_NAME + " VARCHAR(400)," +
                            KEY_NAME_ENGLISH + " VARCHAR(400)," +
                            KEY_HIDDEN_PHRASE + " integer default 0," +
                            KEY_PHRASE_TYPE + " integer default 0," +
                            KEY_UNIQUE_ID + " integer default 0," +
                            KEY_PHRASE_VERSION + " integer default 0" +
            ");");

            db.execSQL("CREATE TABLE if not exists " + SQLITE_TABLE_HISTORY + " (" +
                            KEY_HISTORY_ID + " integer PRIMARY KEY autoincrement," +
                            KEY_PHRASE_ID + " integer default 0," +
                            KEY_COUNT + " integer default 0," +
                            KEY_ELAPSED + " integer default 0," +
                            KEY_UPDATED + " integer default 0," +
                            KEY_RECORDED_AVG + " INTEGER default 0," +
                            KEY_STEP_BY + " integer default 1," +
                            KEY_TARGET + " integer default 0" +
            ");");

            db.execSQL("CREATE TABLE if not exists " + SQLITE_TABLE_GROUP + " (" +
                    KEY_GROUP_ID + " integer PRIMARY KEY autoincrement," +
                    KEY_NAME + " VARCHAR(400)," +
                    KEY_NAME_ENGLISH + " VARCHAR(400)," +
                    KEY_PHRASE_ID + " integer default 0," +
                    KEY_USER_DEFINED + " integer default 0" +
            ");");

            db.execSQL("CREATE TABLE if not exists " + SQLITE_TABLE_GROUP_PHRASES + " (" +
                            KEY_GROUP_PHRASE_ID + " integer PRIMARY KEY autoincrement," +
                            KEY_GROUP_ID + " integer default 0," +
                            KEY_PHRASE_ID + " integer default 0," +
                            KEY_COUNT + " integer default 0," +
                            KEY_ORDER + " integer default 0" +
            ");");

            db.execSQL("CREATE TABLE if not exists " + SQLITE_TABLE_GROUP_HISTORY + " (" +
                            KEY_HISTORY_ID + " integer PRIMARY KEY autoincrement," +
                            KEY_GROUP_ID + " integer default 0," +
                            KEY_COUNT + " integer default 0," +
                            KEY_ELAPSED + " integer default 0," +
                            KEY_UPDATED + " integer default 0," +
                            KEY_RECORDED_AVG + " INTEGER default 0," +
                            KEY_STEP_BY + " integer default 1" +
            ");");

            db.execSQL("CREATE TABLE if not exists " + SQLITE_TABLE_SETTINGS + " (" +
                            KEY_SETTING_ID + " integer PRIMARY KEY autoincrement," +
                            KEY_NAME + " VARCHAR(400)," +
                            KEY_VALUE + " VARCHAR(400)" +
            ");");

            db.execSQL("CREATE TABLE if not exists " + SQLITE_TABLE_PHRASE_TYPES + " (" +
                            KEY_TYPE_ID + " integer PRIMARY KEY autoincrement," +
                            KEY_NAME + " VARCHAR(400)," +
                            KEY_NAME_ENGLISH + " VARCHAR(400)," +
                            KEY_UNIQUE_ID + " integer default 0" +
            ");");

            db.execSQL("CREATE TABLE if not exists " + SQLITE_TABLE_HISTORY_DAILY + " (" +
                            KEY_ID + " integer PRIMARY KEY autoincrement," +
                            KEY_HISTORY_ID + " integer default 0," +
                            KEY_PHRASE_ID + " integer default 0," +
                            KEY_COUNT + " integer default 0," +
                            KEY_ELAPSED + " integer default 0," +
                            KEY_UPDATED + " integer default 0" +
            ");");

            // For databases at version 1 only, this adds recorded_avg to the phrases table and
            // inserts ALERT_VIBRATE_ALL with value "0".
            if (oldVersion == 1) {
                db.execSQL("ALTER TABLE " + SQLITE_TABLE_PHRASES + " ADD " + KEY_RECORDED_AVG + " integer");
                db.execSQL("INSERT INTO " + SQLITE_TABLE_SETTINGS + " (name, setting_value) VALUES(\"ALERT_VIBRATE_ALL\", \"0\")");
            }
            // Adds three phrase columns with default 0, so rows already present read as visible
            // (hidden 0), type 0 and unique id 0.
            if (oldVersion < 9) {
                db.execSQL("ALTER TABLE " + SQLITE_TABLE_PHRASES + " ADD " + KEY_HIDDEN_PHRASE + " integer default 0");
                db.execSQL("ALTER TABLE " + SQLITE_TABLE_PHRASES + " ADD " + KEY_PHRASE_TYPE + " integer default 0");
                db.execSQL("ALTER TABLE " + SQLITE_TABLE_PHRASES + " ADD " + KEY_UNIQUE_ID + " integer default 0");
            }
            // Seeds START_COUNT and REVIEW_MAKED at "0". setStartCount and setReviewMaked later
            // only UPDATE these rows, so they depend on the rows existing.
            if (oldVersion < 15) {
                db.execSQL("INSERT INTO " + SQLITE_TABLE_SETTINGS + " (name, setting_value) VALUES(\"START_COUNT\", \"0\")");
                db.execSQL("INSERT INTO " + SQLITE_TABLE_SETTINGS + " (name, setting_value) VALUES(\"REVIEW_MAKED\", \"0\")");
            }
            // Adds step_by with default 1 to both history tables, so earlier sessions read as step
            // 1.
            if (oldVersion < 28) {
                db.execSQL("ALTER TABLE " + SQLITE_TABLE_HISTORY + " ADD " + KEY_STEP_BY + " integer default 1");
                db.execSQL("ALTER TABLE " + SQLITE_TABLE_GROUP_HISTORY + " ADD " + KEY_STEP_BY + " integer default 1");
            }
            // Rewrites both name columns of the built-in phrase with unique id 67 to the same
            // texts that insertSomeeTasbihPhrases seeds for that id. Rows with other unique ids
            // are untouched.
            if (oldVersion < 40) {
                db.execSQL("UPDATE " + SQLITE_TABLE_PHRASES + " SET name=\"\u0627\u064e\u0644\u0652\u0648\u064e\u0627\u062d\u0650\u062f\u064f / \u0627\u064e\u0644\u0652\u0627\u064e\u062d\u064e\u062f\u064f\",name_english=\"Al-Wahid / Al-Ahad\" where unique_id=67");
            }
            // Adds the LAST_NEWS_ID row, which setLastNews updates.
            if (oldVersion < 410) {
                db.execSQL("INSERT INTO " + SQLITE_TABLE_SETTINGS + " (name, setting_value) VALUES(\"LAST_NEWS_ID\", \"0\")");
            }
            // Adds the history target column and phrase_version, both defaulting to 0, plus the
            // FONT_SIZE setting at "100". With phrase_version at 0, each built-in phrase accepts
            // an updateTasbihPhrase call with version 1 or more.
            if (oldVersion < 460) {
                db.execSQL("ALTER TABLE " + SQLITE_TABLE_HISTORY + " ADD " + KEY_TARGET + " integer default 0");
                db.execSQL("INSERT INTO " + SQLITE_TABLE_SETTINGS + " (name, setting_value) VALUES(\"FONT_SIZE\", \"100\")");
                db.execSQL("ALTER TABLE " + SQLITE_TABLE_PHRASES + " ADD " + KEY_PHRASE_VERSION + " integer default 0");
            }
            // Adds the EXTRA_TOOLBAR setting with value "1", the same default
            // insertSomeeTasbihSettings writes.
            if (oldVersion < 470) {
                db.execSQL("INSERT INTO " + SQLITE_TABLE_SETTINGS + " (name, setting_value) VALUES(\"EXTRA_TOOLBAR\", \"1\")");
            }
            // Adds the WITH_FLOWER setting with value "0", the same default
            // insertSomeeTasbihSettings writes.
            if (oldVersion < 480) {
                db.execSQL("INSERT INTO " + SQLITE_TABLE_SETTINGS + " (name, setting_value) VALUES(\"WITH_FLOWER\", \"0\")");
            }
            // Removes any DARK_MOE or DARK_MODE rows before inserting DARK_MODE = "1", so the
            // table ends with one DARK_MODE row whatever was there before.
            if (oldVersion < 491) {
                db.execSQL("DELETE FROM  " + SQLITE_TABLE_SETTINGS + " WHERE (name=\"DARK_MOE\")");
                db.execSQL("DELETE FROM  " + SQLITE_TABLE_SETTINGS + " WHERE (name=\"DARK_MODE\")");
                db.execSQL("INSERT INTO " + SQLITE_TABLE_SETTINGS + " (name, setting_value) VALUES(\"DARK_MODE\", \"1\")");
            }
        }
    }

    /**
     * Only stores the context; nothing touches the database until open().
     */
    public eTasbihDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Builds a new helper on each call and asks it for a writable database, which runs onCreate or
     * onUpgrade when needed. An SQLException from the platform propagates to the caller. Returns
     * this, so construction and opening can be chained.
     */
    public eTasbihDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * True only when this open() created the database, which is when the seed methods find empty
     * tables to fill.
     */
    public boolean getIsCreated() {
        return mDbHelper.getIsCreated();
    }

    /**
     * Closing the helper closes the database it handed out. mDb keeps the closed reference, so the
     * adapter has to be opened again before further use.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Scans the names loaded by loadSettingValues and returns the value at the first index whose
     * name equals paramName. Returns null when nothing has been loaded or the name is absent.
     * Matching uses compareTo, so case matters: "dark_mode" does not match "DARK_MODE".
     */
    public String getParamValue(String paramName) {
        if (mSettings == null) {
            return null;
        }
        for (int i=0; i<mSettings[0].length; i++) {
            if (mSettings[0][i].compareTo(paramName) == 0) {
                return mSettings[1][i];
            }
        }
        return null;
    }

    /**
     * True only for the exact text "1". A missing setting, "0", "true" or " 1" all give false.
     */
    public boolean getParamBooleanValue(String paramName) {
        String value = getParamValue(paramName);
        return (value != null) && (value.compareTo("1") == 0);
    }

    /**
     * A missing setting reads as 0, while a stored value that is not a decimal integer makes
     * Integer.parseInt throw NumberFormatException, which is not caught here. For example,
     * FONT_SIZE seeded as "100" returns 100.
     */
    public int getParamIntValue(String paramName) {
        String value = getParamValue(paramName);
        return (value != null) ? Integer.parseInt(value) : 0;
    }

    /**
     * Saves a user-written phrase: phrase_id 0 inserts a new row, and any other id overwrites that
     * row. The same text goes into both name columns, and the flags are reset to user-defined 1,
     * hidden 0, unique id 0 and type 0, so editing a built-in phrase turns it into a user phrase.
     * Returns the new or the given id.
     */
    public long editTasbihPhrase(long phrase_id, String phrase) {
        long idnum = 0;
        ContentValues values = new ContentValues();
        Cursor mCursor = null;
        values.put(KEY_USER_DEFINED, 1);
        values.put(KEY_NAME, phrase);
        values.put(KEY_NAME_ENGLISH, phrase);
        values.put(KEY_HIDDEN_PHRASE, 0);
        values.put(KEY_UNIQUE_ID, 0);
        values.put(KEY_PHRASE_TYPE, 0);

        // The id of a fresh row is read back as the largest phrase_id. Autoincrement keys only
        // grow, so right after the insert that is the new row's id.
        if (phrase_id == 0) {
            mDb.insert(SQLITE_TABLE_PHRASES, null, values);

            try {
                mCursor = mDb.rawQuery("SELECT " + KEY_PHRASE_ID + " from " + SQLITE_TABLE_PHRASES + " order by " + KEY_PHRASE_ID + " DESC limit 1", null);
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    idnum = mCursor.getLong(0);
                }
            } catch (SQLException e) {
            } catch (Exception d) {
            } finally {
                // The cursor is closed on every path, including when the query threw; caught
                // exceptions leave idnum at 0.
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        else {
            // An update whose id matches no row changes nothing, and the method still returns that
            // id.
            mDb.update(SQLITE_TABLE_PHRASES, values, KEY_PHRASE_ID + "=" + phrase_id, null);
            idnum = phrase_id;
        }
        return idnum;
    }

    /**
     * Inserts or refreshes a built-in phrase identified by unique_id, and returns 0 at once for
     * unique id 0, the value user phrases carry. When no row has the unique id, a new row is
     * inserted and its id returned. Otherwise the found phrase_id is returned, whether or not the
     * guarded update below changes anything.
     */
    public long updateTasbihPhrase(long unique_id, String phrase, String english, int version) {
        if (unique_id == 0) {
            return 0;
        }

        ContentValues values = new ContentValues();
        long idnum = 0;
        Cursor mCursor = null;
        values.put(KEY_USER_DEFINED, 0);
        values.put(KEY_NAME, phrase);
        values.put(KEY_NAME_ENGLISH, english);
        values.put(KEY_HIDDEN_PHRASE, 0);
        values.put(KEY_UNIQUE_ID, unique_id);
        // Without a positive version the column is left out, so a new row keeps the default 0.
        if (version > 0) {
            values.put(KEY_PHRASE_VERSION, version);
        }
        // The assignment inside the test keeps the found id as the return value for the update
        // branch.
        if ((idnum = getPhraseIdByUniqueId(unique_id)) == 0) {
            mDb.insert(SQLITE_TABLE_PHRASES, null, values);

            try {
                mCursor = mDb.rawQuery("SELECT " + KEY_PHRASE_ID + " from " + SQLITE_TABLE_PHRASES + " order by " + KEY_PHRASE_ID + " DESC limit 1", null);
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    idnum = mCursor.getLong(0);
                }
            } catch (SQLException e) {
            } catch (Exception d) {
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        else {
            // The version guard applies the update only when the stored version is lower. With
            // stored version 2, version 3 rewrites both names, while version 2 or 1 leaves the row
            // as is; version 0 matches no row whose stored version is 0 or more.
            mDb.update(SQLITE_TABLE_PHRASES, values,
                "(" + KEY_UNIQUE_ID + "=" + unique_id + ") and " +
                "(" + KEY_PHRASE_VERSION + "<" + version + ")", null);
        }
        return idnum;
    }

    /**
     * Applies the insert-or-update pattern of editTasbihPhrase to the group table. group_id 0
     * creates a user-defined group and returns its id, read back as the largest group_id; any
     * other id renames that group in both columns and marks it user-defined.
     */
    public long editTasbihGroup(long group_id, String group_name) {
        long idnum = 0;
        ContentValues values = new ContentValues();
        Cursor mCursor = null;
        values.put(KEY_USER_DEFINED, 1);
        values.put(KEY_NAME, group_name);
        values.put(KEY_NAME_ENGLISH, group_name);

        if (group_id == 0) {
            mDb.insert(SQLITE_TABLE_GROUP, null, values);

            try {
                mCursor = mDb.rawQuery("SELECT " + KEY_GROUP_ID + " from " + SQLITE_TABLE_GROUP + " order by " + KEY_GROUP_ID + " DESC limit 1", null);
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    idnum = mCursor.getLong(0);
                }
            } catch (SQLException e) {
            } catch (Exception d) {
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        else {
            mDb.update(SQLITE_TABLE_GROUP, values, KEY_GROUP_ID + "=" + group_id, null);
            idnum = group_id;
        }
        return idnum;
    }

    /**
     * Removes a phrase together with its session history, its memberships in any group and its
     * daily totals. The return value reflects only the last delete: it is true when at least one
     * daily row existed, so a phrase that was never counted reports false even though its row was
     * removed.
     */
    public boolean deleteTasbihPhrase(long phrase_id) {
        mDb.delete(SQLITE_TABLE_HISTORY, KEY_PHRASE_ID + "=" + phrase_id, null);
        mDb.delete(SQLITE_TABLE_GROUP_PHRASES, KEY_PHRASE_ID + "=" + phrase_id, null);
        mDb.delete(SQLITE_TABLE_PHRASES, KEY_PHRASE_ID + "=" + phrase_id, null);
        return mDb.delete(SQLITE_TABLE_HISTORY_DAILY, KEY_PHRASE_ID + "=" + phrase_id, null) > 0;
    }

    /**
     * Removes one membership row only; the phrase and the group stay.
     */
    public boolean deleteTasbihGroupPhrase(long group_phrase_id) {
        return mDb.delete(SQLITE_TABLE_GROUP_PHRASES, KEY_GROUP_PHRASE_ID + "=" + group_phrase_id, null) > 0;
    }

    /**
     * Removes a group's history and memberships, then the group row, whose deletion decides the
     * result. The member phrases themselves are kept.
     */
    public boolean deleteTasbihGroup(long group_id) {
        mDb.delete(SQLITE_TABLE_GROUP_HISTORY, KEY_GROUP_ID + "=" + group_id, null);
        mDb.delete(SQLITE_TABLE_GROUP_PHRASES, KEY_GROUP_ID + "=" + group_id, null);
        return mDb.delete(SQLITE_TABLE_GROUP, KEY_GROUP_ID + "=" + group_id, null) > 0;
    }

    /**
     * Deletes one session and the daily rows whose history_id points to it, and returns true only
     * when daily rows went too. A daily row records only the latest session that added to it, so
     * deleting that session removes the whole day's total for the phrase, while deleting an older
     * session of the same day leaves the total in place.
     */
    public boolean deleteTasbihHistory(long history_id) {
        mDb.delete(SQLITE_TABLE_HISTORY, KEY_HISTORY_ID + "=" + history_id, null);
        return mDb.delete(SQLITE_TABLE_HISTORY_DAILY, KEY_HISTORY_ID + "=" + history_id, null) > 0;
    }

    /**
     * Deletes one daily row by its own key, without touching the session history.
     */
    public boolean deleteTasbihHistoryDaily(long id) {
        return mDb.delete(SQLITE_TABLE_HISTORY_DAILY, KEY_ID + "=" + id, null) > 0;
    }

    /**
     * Deletes one group session; group daily totals do not exist, so nothing else is affected.
     */
    public boolean deleteTasbihGroupHistory(long history_id) {
        return mDb.delete(SQLITE_TABLE_GROUP_HISTORY, KEY_HISTORY_ID + "=" + history_id, null) > 0;
    }

    /**
     * Saves the state of a phrase counting session. rowId 0 inserts a new history row for
     * phrase_id and returns its id, read back as the largest history_id. Any other rowId
     * overwrites count, elapsed, target, step and timestamp of that row and returns rowId
     * unchanged. The count replaces the stored one, unlike setTasbihDailyValues, which adds to it.
     */
    public long setTasbihValues(long rowId, long phrase_id, int count, long elapsed, int step_by, int target) {
        long id = 0;
        ContentValues values = new ContentValues();
        values.put(KEY_COUNT, count);
        values.put(KEY_ELAPSED, elapsed);
        values.put(KEY_TARGET, target);
        values.put(KEY_STEP_BY, step_by);

        // Date's getters are deprecated but return local-time fields. getYear counts from 1900 and
        // getMonth from 0, hence the corrections below.
        Date oCalendar = new Date();
        int year = oCalendar.getYear() + 1900;
        int month = oCalendar.getMonth() + 1;
        int day = oCalendar.getDate();
        int hours = oCalendar.getHours();
        int minutes = oCalendar.getMinutes();
        int seconds = oCalendar.getSeconds();

        // Builds a 14-digit yyyyMMddHHmmss string with each field padded to two digits: month 3,
        // day 7, hour 9, minute 5 and second 0 become 03, 07, 09, 05 and 00. Because the widths
        // are fixed, numeric order equals time order, which the recency sorts in this class depend
        // on.
        String time = ((year<10)?"0":"")+year+((month<10)?"0":"")+month;
        time += ((day<10)?"0":"")+day+((hours<10)?"0":"")+hours;
        time += ((minutes<10)?"0":"")+minutes+((seconds<10)?"0":"")+seconds;

        // The column has integer affinity, so SQLite stores this digit string as an integer.
        values.put(KEY_UPDATED, time);
        Cursor mCursor = null;

        if (rowId == 0) {
            // phrase_id is written only on insert, so an existing session never moves to another
            // phrase.
            values.put(KEY_PHRASE_ID, phrase_id);
            mDb.insert(SQLITE_TABLE_HISTORY, null, values);
            try {
                mCursor = mDb.rawQuery("SELECT " + KEY_HISTORY_ID + " from " + SQLITE_TABLE_HISTORY + " order by " + KEY_HISTORY_ID + " DESC limit 1", null);
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    id = mCursor.getLong(0);
                }
            } catch (SQLException e) {
            } catch (Exception e) {
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        else {
            mDb.update(SQLITE_TABLE_HISTORY, values, KEY_HISTORY_ID + "=" + rowId, null);
            id = rowId;
        }
        return id;
    }

    /**
     * Returns today's accumulated count for a phrase from the daily table, or 0 when there is no
     * row for today or the query fails. Today is the local date as a yyyyMMdd number, built the
     * same way as in setTasbihDailyValues, and it is compared unquoted so that it matches the
     * integer stored there.
     */
    public int getTasbihDailyValue(long phrase_id) {
        ContentValues values = new ContentValues();
        Cursor mCursor = null;
        Date oCalendar = new Date();
        int year = oCalendar.getYear() + 1900;
        int month = oCalendar.getMonth() + 1;
        int day = oCalendar.getDate();

        String time = ((year<10)?"0":"")+year+((month<10)?"0":"")+month;
        time += ((day<10)?"0":"")+day;
        int count = 0;

        try {
            mCursor = mDb.rawQuery("SELECT " + KEY_COUNT + " from " + SQLITE_TABLE_HISTORY_DAILY +
                    " WHERE " + KEY_PHRASE_ID + "=" + phrase_id +
                    " AND " + KEY_UPDATED + "=" + time + " limit 1", null
            );
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                count = mCursor.getInt(0);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return count;
    }

    /**
     * Adds one increment to the phrase's row for today, creating the row if needed, and returns
     * the day's new total. The lookup reads the row id and the current count. An UPDATE then adds
     * count and elapsed to the stored values and repoints history_id, or an INSERT starts the day
     * with the given values. For example, a stored 40 with count 5 gives 45; on a new day
     * last_count stays 0 and the result is just count.
     */
    public long setTasbihDailyValues(long phrase_id, long history_id, int count, long elapsed) {
        ContentValues values = new ContentValues();
        Cursor mCursor = null;
        long id = 0;
        int last_count = 0;
        Date oCalendar = new Date();
        int year = oCalendar.getYear() + 1900;
        int month = oCalendar.getMonth() + 1;
        int day = oCalendar.getDate();

        String time = ((year<10)?"0":"")+year+((month<10)?"0":"")+month;
        time += ((day<10)?"0":"")+day;

        try {
            mCursor = mDb.rawQuery("SELECT " + KEY_ID + ", " + KEY_COUNT + " from " + SQLITE_TABLE_HISTORY_DAILY +
                    " WHERE " + KEY_PHRASE_ID + "=" + phrase_id +
                    " AND " + KEY_UPDATED + "=" + time + " limit 1", null
            );
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                id = mCursor.getLong(0);
                last_count = mCursor.getInt(1);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        // Daily row ids start at 1, so id > 0 means the lookup found today's row.
        if (id > 0) {
            // The addition happens in SQL, on the stored column value. A '+' is emitted only for
            // non-negative counts because a negative count carries its own sign: count 5 gives
            // tasbih_count=tasbih_count+5, and count -3 gives tasbih_count=tasbih_count-3.
            mDb.execSQL("UPDATE " + SQLITE_TABLE_HISTORY_DAILY +
                    " SET " + KEY_COUNT + "=" + KEY_COUNT + ((count >= 0)?"+":"") + count + ", " +
                            KEY_ELAPSED + "=" + KEY_ELAPSED + "+" + elapsed + ", " +
                            KEY_HISTORY_ID + "=" + history_id +
                    " WHERE " + KEY_ID + "=" + id + ""
            );
        }
        else {
            // The day key goes in as a bare number, matching the unquoted comparison the lookups
            // use.
            mDb.execSQL("INSERT INTO " + SQLITE_TABLE_HISTORY_DAILY +
                    " (" + KEY_PHRASE_ID + ", " + KEY_HISTORY_ID + ", " + KEY_COUNT + ", " + KEY_ELAPSED + ", " + KEY_UPDATED + ")" +
                    " VALUES (" + phrase_id + "," + history_id + "," + count + "," + elapsed + "," + time + ")"
            );
        }

        // Computed from the value read before the write: with a stored 10 and count -3 it returns
        // 7.
        return last_count + count;
    }

    /**
     * Group counterpart of setTasbihValues. rowId 0 inserts a group history row for group_id and
     * returns the largest history_id; otherwise it overwrites count, elapsed and timestamp of
     * rowId and returns it. step_by is never set here, so new group rows keep the default 1.
     */
    public long setTasbihGroupValues(long rowId, long group_id, int count, long elapsed) {
        long id = 0;
        ContentValues values = new ContentValues();
        values.put(KEY_COUNT, count);
        values.put(KEY_ELAPSED, elapsed);

        Date oCalendar = new Date();
        int year = oCalendar.getYear() + 1900;
        int month = oCalendar.getMonth() + 1;
        int day = oCalendar.getDate();
        int hours = oCalendar.getHours();
        int minutes = oCalendar.getMinutes();
        int seconds = oCalendar.getSeconds();

        String time = ((year<10)?"0":"")+year+((month<10)?"0":"")+month;
        time += ((day<10)?"0":"")+day+((hours<10)?"0":"")+hours;
        time += ((minutes<10)?"0":"")+minutes+((seconds<10)?"0":"")+seconds;

        values.put(KEY_UPDATED, time);
        Cursor mCursor = null;

        if (rowId == 0) {
            values.put(KEY_GROUP_ID, group_id);
            mDb.insert(SQLITE_TABLE_GROUP_HISTORY, null, values);
            try {
                mCursor =mDb.rawQuery("SELECT " + KEY_HISTORY_ID + " from " + SQLITE_TABLE_GROUP_HISTORY + " order by " + KEY_HISTORY_ID + " DESC limit 1", null);
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    id = mCursor.getLong(0);
                }
            } catch (SQLException e) {
            } catch (Exception e) {
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        else {
            mDb.update(SQLITE_TABLE_GROUP_HISTORY, values, KEY_HISTORY_ID + "=" + rowId, null);
            id = rowId;
        }
        return id;
    }

    /**
     * Returns one of the two name columns of a phrase, name_english when english is true and name
     * otherwise. Id 0, an unknown id or a query that throws SQLException gives null.
     */
    public String getPhraseText(long nPhraseId, boolean english) {
        String name = null;
        if (nPhraseId == 0) {
            return name;
        }

        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        String sql = "SELECT " + name_column + " from " + SQLITE_TABLE_PHRASES + " where " + KEY_PHRASE_ID + "=" + nPhraseId + " limit 1";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                name = mCursor.getString(0);
            }
        } catch (SQLException e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return name;
    }

    /**
     * Same lookup as getPhraseText, applied to the group table. Id 0, an unknown id or a failed
     * query gives null.
     */
    public String getGroupText(long nGroupId, boolean english) {
        String group = null;
        if (nGroupId == 0) {
            return group;
        }

        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        String sql = "SELECT " + name_column + " from " + SQLITE_TABLE_GROUP + " where " + KEY_GROUP_ID + "=" + nGroupId + " limit 1";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                group = mCursor.getString(0);
            }
        } catch (SQLException e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return group;
    }

    /**
     * Looks the type up by its unique_id, not by its type_id key, because phrases store the unique
     * id in phrase_type. Type 0, which editTasbihPhrase and many seeded phrases carry, returns
     * null without a query.
     */
    public String getPhraseType(int nTypeId, boolean english) {
        String name = null;
        if (nTypeId == 0) {
            return name;
        }

        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        String sql = "SELECT " + name_column + " from " + SQLITE_TABLE_PHRASE_TYPES + " where " + KEY_UNIQUE_ID + "=" + nTypeId + " limit 1";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                name = mCursor.getString(0);
            }
        } catch (SQLException e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return name;
    }

    /**
     * Returns the stored recorded_avg of a phrase. Id 0, a missing row or a failed query gives 0.
     */
    public int getPhraseRecord(long phrase_id) {
        if (phrase_id == 0) {
            return 0;
        }

        int recorded_avg = 0;
        String sql = "SELECT " + eTasbihDbAdapter.KEY_RECORDED_AVG + " from " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES +
                " where " + eTasbihDbAdapter.KEY_PHRASE_ID + "=" + phrase_id + " limit 1";
        Cursor mCursor = null;
        try {
            mCursor =  mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                recorded_avg = mCursor.getInt(0);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return recorded_avg;
    }

    /**
     * Returns -1 for unique id 0 or when no phrase has that unique id. That lets callers tell a
     * missing built-in phrase apart from one stored at version 0.
     */
    public int getPhraseVersionByUniqueId(long unique_id) {
        if (unique_id == 0) {
            return -1;
        }

        int version_id = -1;
        String sql = "SELECT " + eTasbihDbAdapter.KEY_PHRASE_VERSION + " from " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES +
                " where " + eTasbihDbAdapter.KEY_UNIQUE_ID + "=" + unique_id + " limit 1";
        Cursor mCursor = null;
        try {
            mCursor =  mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                version_id = mCursor.getInt(0);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return version_id;
    }

    /**
     * Reads a phrase's phrase_type, or 0 when the id is 0, the row is missing or the query fails.
     * This overload takes a phrase id and returns the type number; the (int, boolean) overload
     * takes a type's unique id and returns its name.
     */
    public int getPhraseType(long phrase_id) {
        if (phrase_id == 0) {
            return 0;
        }

        int type = 0;
        String sql = "SELECT " + eTasbihDbAdapter.KEY_PHRASE_TYPE + " from " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES +
                " where " + eTasbihDbAdapter.KEY_PHRASE_ID + "=" + phrase_id + " limit 1";
        Cursor mCursor = null;
        try {
            mCursor =  mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                type = mCursor.getInt(0);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return type;
    }

    /**
     * Maps a built-in phrase's unique id to its autoincrement key. A result of 0 means not found,
     * which updateTasbihPhrase treats as "insert" and createTasbihGroupByUniqueId as "skip". If
     * unique ids repeat, limit 1 returns a single row.
     */
    public long getPhraseIdByUniqueId(long unique_id) {
        if (unique_id == 0) {
            return 0;
        }

        long phrase_id = 0;
        String sql = "SELECT " + eTasbihDbAdapter.KEY_PHRASE_ID + " from " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES +
                " where " + eTasbihDbAdapter.KEY_UNIQUE_ID + "=" + unique_id + " limit 1";
        Cursor mCursor = null;
        try {
            mCursor =  mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                phrase_id = mCursor.getLong(0);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return phrase_id;
    }

    /**
     * Reverse of getPhraseIdByUniqueId. Returns 0 for a user phrase, for id 0 and for a missing
     * row.
     */
    public long getUniqueIdByPhraseId(long phrase_id) {
        if (phrase_id == 0) {
            return 0;
        }

        long unique_id = 0;
        String sql = "SELECT " + eTasbihDbAdapter.KEY_UNIQUE_ID + " from " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES +
                " where " + eTasbihDbAdapter.KEY_PHRASE_ID + "=" + phrase_id + " limit 1";
        Cursor mCursor = null;
        try {
            mCursor =  mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                unique_id = mCursor.getLong(0);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return unique_id;
    }

    /**
     * Number of membership rows in a group, with repeats of the same phrase included.
     * setGroupPhrase uses it as the order of a newly added member.
     */
    public int getGroupChildCount(long group_id) {
        if (group_id == 0) {
            return 0;
        }

        int count = 0;
        String sql = "SELECT count(" + eTasbihDbAdapter.KEY_GROUP_PHRASE_ID + ") from " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_PHRASES +
                " where " + eTasbihDbAdapter.KEY_GROUP_ID + "=" + group_id + " ";
        Cursor mCursor = null;
        try {
            mCursor =  mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                count = mCursor.getInt(0);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return count;
    }

    /**
     * Counts phrases whose hidden_phrase is exactly 0 by summing 1 per row, whereas
     * fetchAlleTasbihPhrase keeps every row where the flag is not 1.
     */
    public int getTotalPhrasesCount() {
        int count = 0;
        String sql = "SELECT sum(1) from " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES + " where " + eTasbihDbAdapter.KEY_HIDDEN_PHRASE + "=0";
        Cursor mCursor = null;
        try {
            mCursor =  mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                count = mCursor.getInt(0);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return count;
    }

    /**
     * Sum of tasbih_count over all phrase history rows; the result alias reuses the column name.
     */
    public long getTotalHistoryPhrasesCount() {
        long count = 0;
        String sql = "SELECT sum(" + eTasbihDbAdapter.KEY_COUNT + ") " + eTasbihDbAdapter.KEY_COUNT +
                " from " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY;
        Cursor mCursor = null;
        try {
            mCursor =  mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                count = mCursor.getLong(0);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return count;
    }

    /**
     * Sum of tasbih_count over all group history rows; group memberships are not involved.
     */
    public long getTotalHistoryGroupPhrasesCount() {
        long count = 0;
        String sql = "SELECT sum(" + eTasbihDbAdapter.KEY_COUNT + ") " + eTasbihDbAdapter.KEY_COUNT +
                " from " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_HISTORY;
        Cursor mCursor = null;
        try {
            mCursor =  mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                count = mCursor.getLong(0);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return count;
    }

    /**
     * Counts the rows of the group table, that is the number of groups, not of group members.
     */
    public int getTotalGroupPhrasesCount() {
        int count = 0;
        String sql = "SELECT sum(1) from " + eTasbihDbAdapter.SQLITE_TABLE_GROUP;
        Cursor mCursor = null;
        try {
            mCursor =  mDb.rawQuery(sql, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                count = mCursor.getInt(0);
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return count;
    }

    /**
     * Stores a phrase's recorded_avg and ignores id 0. The long value goes into an integer column
     * unchanged.
     */
    public void setPhraseRecord(long phrase_id, long recorded_avg) {
        if (phrase_id == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(KEY_RECORDED_AVG, recorded_avg);
        mDb.update(SQLITE_TABLE_PHRASES, values, KEY_PHRASE_ID + "=" + phrase_id, null);
    }

    /**
     * Overwrites the value of the START_COUNT row with the number as text. If that row is missing
     * nothing is written, and mSettings keeps its old value until loadSettingValues runs.
     */
    public void setStartCount(int count) {
        final String SET_SETTING_VALUES_UPDATE =
            "UPDATE " + SQLITE_TABLE_SETTINGS +
                    " SET " + KEY_VALUE + "=\"" + count + "\"" +
                    " WHERE " + KEY_NAME + "=\"" + "START_COUNT" + "\"";
        mDb.execSQL(SET_SETTING_VALUES_UPDATE);
    }

    /**
     * Same pattern for LAST_NEWS_ID: the row that onUpgrade or insertSomeeTasbihSettings created
     * must exist for the value to change.
     */
    public void setLastNews(int server_id) {
        final String SET_SETTING_VALUES_UPDATE =
            "UPDATE " + SQLITE_TABLE_SETTINGS +
                    " SET " + KEY_VALUE + "=\"" + server_id + "\"" +
                    " WHERE " + KEY_NAME + "=\"" + "LAST_NEWS_ID" + "\"";
        mDb.execSQL(SET_SETTING_VALUES_UPDATE);
    }

    /**
     * Sets REVIEW_MAKED to "1", which getParamBooleanValue reads as true once the settings are
     * reloaded.
     */
    public void setReviewMaked() {
        final String SET_RATING_UPDATE =
            "UPDATE " + SQLITE_TABLE_SETTINGS +
                    " SET " + KEY_VALUE + "=\"" + "1" + "\"" +
                    " WHERE " + KEY_NAME + "=\"" + "REVIEW_MAKED" + "\"";
        mDb.execSQL(SET_RATING_UPDATE);
    }

    /**
     * Inserts one built-in phrase (user_defined 0) and returns the new row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails. There is no duplicate check, so
     * two calls with one unique id leave two rows.
     */
    public long createTasbihPhrase(String label, String english, int unique_id, int hidden, int type_id) {
        ContentValues values = new ContentValues();
        values.put(KEY_USER_DEFINED, 0);
        values.put(KEY_NAME, label);
        values.put(KEY_NAME_ENGLISH, english);
        values.put(KEY_HIDDEN_PHRASE, hidden);
        values.put(KEY_PHRASE_TYPE, type_id);
        values.put(KEY_UNIQUE_ID, unique_id);
        return mDb.insert(SQLITE_TABLE_PHRASES, null, values);
    }

    /**
     * Creates a built-in group and links the phrases whose unique ids are listed, with counts[i]
     * as the count for unique_ids[i], so counts must be at least as long as unique_ids. Unique ids
     * with no stored phrase are skipped, which means the phrases must be inserted first. Members
     * get the default order 0, so group fetches list them by group_phrase_id, that is in array
     * order.
     */
    public long createTasbihGroupByUniqueId(String label, String english, int[] unique_ids, int[] counts) {
        ContentValues values = new ContentValues();
        values.put(KEY_USER_DEFINED, 0);
        values.put(KEY_NAME, label);
        values.put(KEY_NAME_ENGLISH, english);
        long group_id = mDb.insert(SQLITE_TABLE_GROUP, null, values);
        for (int i=0;i<unique_ids.length; i++) {
            long phrase_id = getPhraseIdByUniqueId(unique_ids[i]);
            if (phrase_id != 0) {
                mDb.execSQL("INSERT INTO " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_PHRASES +
                        " (" + eTasbihDbAdapter.KEY_GROUP_ID + ", " + eTasbihDbAdapter.KEY_PHRASE_ID + ", " + eTasbihDbAdapter.KEY_COUNT + ")" +
                        " VALUES(" + group_id + ", " + phrase_id + ", " + counts[i] + ")");
            }
        }
        return 0;
    }

    /**
     * Adds a phrase to a group when group_phrase_id is 0, and otherwise rewrites that membership's
     * group, phrase and count. Counts below 1 are raised to 1, so 0 or -5 both store 1. A new
     * member's order is the current member count: in a group with 3 members it gets order 3, after
     * members ordered 0 to 2. An update keeps the existing order.
     */
    public void setGroupPhrase(long group_id, long phrase_id, long group_phrase_id, int count) {
        ContentValues values = new ContentValues();
        values.put(KEY_COUNT, (count < 1) ? 1 : count);
        values.put(KEY_GROUP_ID, group_id);
        values.put(KEY_PHRASE_ID, phrase_id);
        if (group_phrase_id == 0) {
            values.put(KEY_ORDER, getGroupChildCount(group_id));
            mDb.insert(SQLITE_TABLE_GROUP_PHRASES, null, values);
        }
        else {
            mDb.update(SQLITE_TABLE_GROUP_PHRASES, values, KEY_GROUP_PHRASE_ID + "=" + group_phrase_id, null);
        }
    }

    /**
     * Sets one membership's order without renumbering the other members, so equal orders fall back
     * to group_phrase_id in the fetches.
     */
    public void changePhraseGroupOrder(long group_phrase_id, int order) {
        ContentValues values = new ContentValues();
        values.put(KEY_ORDER, order);
        mDb.update(SQLITE_TABLE_GROUP_PHRASES, values, KEY_GROUP_PHRASE_ID + "=" + group_phrase_id, null);
    }

    /**
     * Inserts an empty session row for a phrase with count 0 and returns its id. Timestamp,
     * elapsed, step and target take the table defaults 0, 0, 1 and 0.
     */
    public long createTasbihHistory(int phrase_id) {
        ContentValues values = new ContentValues();
        values.put(KEY_PHRASE_ID, phrase_id);
        values.put(KEY_COUNT, 0);
        return mDb.insert(SQLITE_TABLE_HISTORY, null, values);
    }

    /**
     * Inserts a setting without checking for an existing row of that name, so repeating a name
     * adds a second row that getParamValue never reaches.
     */
    public long createTasbihSetting(String name, String value) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_VALUE, value);
        return mDb.insert(SQLITE_TABLE_SETTINGS, null, values);
    }

    /**
     * Inserts a phrase type. Its unique_id is the key that phrases refer to through phrase_type.
     */
    public long createTasbihPhraseType(String label, String english, int unique_id) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, label);
        values.put(KEY_NAME_ENGLISH, english);
        values.put(KEY_UNIQUE_ID, unique_id);
        return mDb.insert(SQLITE_TABLE_PHRASE_TYPES, null, values);
    }

    /**
     * Empties the phrase table and removes its entry from SQLite's sqlite_sequence table, which
     * resets the autoincrement counter so the next phrase gets id 1 again. Rows in other tables
     * that point to old phrase ids are left as they are. Returns true when any phrase was deleted.
     */
    public boolean deleteAlleTasbihPhrase() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE_PHRASES, null, null);
        mDb.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='" + SQLITE_TABLE_PHRASES + "'");
        return doneDelete > 0;
    }

    /**
     * Same empty-and-reset pattern for the phrase history table; daily totals are not touched.
     */
    public boolean deleteAlleTasbihHistory() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE_HISTORY, null, null);
        mDb.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='" + SQLITE_TABLE_HISTORY + "'");
        return doneDelete > 0;
    }

    /**
     * Same empty-and-reset pattern for the daily totals table.
     */
    public boolean deleteAlleTasbihHistoryDaily() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE_HISTORY_DAILY, null, null);
        mDb.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='" + SQLITE_TABLE_HISTORY_DAILY + "'");
        return doneDelete > 0;
    }

    /**
     * Same empty-and-reset pattern for the group history table.
     */
    public boolean deleteAlleTasbihGroupHistory() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE_GROUP_HISTORY, null, null);
        mDb.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='" + SQLITE_TABLE_GROUP_HISTORY + "'");
        return doneDelete > 0;
    }

    /**
     * Drops and recreates the eight data tables from the constants, leaving them empty. The login
     * table is neither dropped nor recreated, and neither the seeds nor mSettings are refreshed
     * here.
     */
    public void resetAllTables() {
        mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_PHRASES);
        mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_HISTORY);
        mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_GROUP);
        mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_GROUP_PHRASES);
        mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_GROUP_HISTORY);
        mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_SETTINGS);
        mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_PHRASE_TYPES);
        mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE_HISTORY_DAILY);

        mDb.execSQL(DATABASE_CREATE_PHRASES);
        mDb.execSQL(DATABASE_CREATE_HISTORY);
        mDb.execSQL(DATABASE_CREATE_GROUP);
        mDb.execSQL(DATABASE_CREATE_GROUP_PHRASES);
        mDb.execSQL(DATABASE_CREATE_GROUP_HISTORY);
        mDb.execSQL(DATABASE_CREATE_SETTINGS);
        mDb.execSQL(DATABASE_CREATE_PHRASE_TYPES);
        mDb.execSQL(DATABASE_CREATE_HISTORY_DAILY);
    }

    /**
     * Creates any of the eight data tables that is missing and, through 'if not exists', leaves
     * existing ones and their rows untouched. Unlike onUpgrade, it adds no columns to tables that
     * already exist.
     */
    public void checkAllTables() {
        mDb.execSQL(DATABASE_CREATE_PHRASES);
        mDb.execSQL(DATABASE_CREATE_HISTORY);
        mDb.execSQL(DATABASE_CREATE_GROUP);
        mDb.execSQL(DATABASE_CREATE_GROUP_PHRASES);
        mDb.execSQL(DATABASE_CREATE_GROUP_HISTORY);
        mDb.execSQL(DATABASE_CREATE_SETTINGS);
        mDb.execSQL(DATABASE_CREATE_PHRASE_TYPES);
        mDb.execSQL(DATABASE_CREATE_HISTORY_DAILY);
    }

    /**
     * Empties a table and resets its autoincrement counter. The name is concatenated into the row
     * delete, so it is first matched against the fixed list in isKnownTable, and an unknown name
     * returns without doing anything. The sqlite_sequence delete binds the name as a parameter.
     */
    public void truncateTable(String table_name) {
        if (!isKnownTable(table_name)) {
            return;
        }
        mDb.execSQL("delete from sqlite_sequence where name=?;", new Object[]{table_name});
        mDb.execSQL("delete from " + table_name + ";");
    }

    /**
     * Accepts exactly the nine table-name constants, login included. List.contains compares with
     * String.equals, so matching is case-sensitive.
     */
    private static boolean isKnownTable(String table_name) {
        return Arrays.asList(SQLITE_TABLE_PHRASES, SQLITE_TABLE_PHRASE_TYPES, SQLITE_TABLE_HISTORY,
                SQLITE_TABLE_GROUP, SQLITE_TABLE_GROUP_PHRASES, SQLITE_TABLE_GROUP_HISTORY,
                SQLITE_TABLE_SETTINGS, SQLITE_TABLE_HISTORY_DAILY, SQLITE_TABLE_LOGIN).contains(table_name);
    }

    /**
     * Returns a table's column names through a LIMIT 0 query, which yields no rows but still
     * carries the result's column names. An SQLException yields an empty array, which makes
     * addTableData reject every field.
     */
    private String[] getTableColumns(String table_name) {
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery("SELECT * FROM " + table_name + " LIMIT 0", null);
            return mCursor.getColumnNames();
        } catch (SQLException e) {
            return new String[0];
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Returns every phrase, hidden ones included, as an open cursor with columns _id, name,
     * user_defined and recorded_avg, moved to its first row when it has one. The column for the
     * chosen language is aliased to name, so readers need only one column name. The caller owns
     * the cursor and must close it; null comes back when the database is not open or the query
     * throws.
     */
    public Cursor fetchAlleTasbihPhrases(boolean english) {
        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + KEY_PHRASE_ID + " " + KEY_ROWID + "," + name_column + " " + KEY_NAME + ", " + KEY_USER_DEFINED + ", " +
                KEY_RECORDED_AVG + " FROM " + SQLITE_TABLE_PHRASES;
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Same columns as fetchAlleTasbihPhrases, limited to rows whose hidden_phrase is not 1.
     */
    public Cursor fetchAlleTasbihPhrase(boolean english) {
        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + KEY_PHRASE_ID + " " + KEY_ROWID + "," + name_column + " " + KEY_NAME + ", " + KEY_USER_DEFINED + ", " +
                KEY_RECORDED_AVG + " FROM " + SQLITE_TABLE_PHRASES + " WHERE ("+ KEY_HIDDEN_PHRASE + "!=1)";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Aggregates one phrase's history into a single row of summed count and elapsed time. An
     * aggregate query yields that row even when the phrase has no history, in which case both sums
     * are NULL; the _id value comes from one of the summed rows.
     */
    public Cursor fetchTotalPhraseInfo(long phrase_id) {
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + KEY_HISTORY_ID + " " + KEY_ROWID + "," +
                "sum(" + KEY_COUNT + ") " + KEY_COUNT + "," +
                "sum(" + KEY_ELAPSED + ") " + KEY_ELAPSED +
                " FROM " + SQLITE_TABLE_HISTORY + " WHERE " + KEY_PHRASE_ID + "=" + phrase_id;
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * True when at least one phrase has hidden_phrase 1. The seed data marks rows hidden, so the
     * result tells whether such rows are present; a failed query reads as false.
     */
    public boolean getIsUpVersion9() {
        boolean isFound = false;
        String query = "SELECT " + KEY_PHRASE_ID + " from " + SQLITE_TABLE_PHRASES + " where (" + KEY_HIDDEN_PHRASE + "=1) limit 1";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                isFound = true;
            }
        } catch (SQLException e) {
        } finally {
            if (mCursor != null) mCursor.close();
        }
        return isFound;
    }

    /**
     * Lists all groups with _id, name and user_defined, plus the sum of member counts as
     * tasbih_count from a correlated subquery. A group without members gets NULL there. For
     * example, a group whose three members each have count 33 shows 99.
     */
    public Cursor fetchAlleTasbihGroup(boolean english) {
        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + KEY_GROUP_ID + " " + KEY_ROWID + "," + name_column + " " + KEY_NAME + ", " + KEY_USER_DEFINED + ", " +
                "(select " +
                "sum(" + KEY_COUNT + ") " +
                " FROM " + SQLITE_TABLE_GROUP_PHRASES + " WHERE " + SQLITE_TABLE_GROUP_PHRASES + "." + KEY_GROUP_ID + " = " +
                SQLITE_TABLE_GROUP + "." + KEY_GROUP_ID + ") " + KEY_COUNT + " FROM " + SQLITE_TABLE_GROUP + " ";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Single-group form of fetchAlleTasbihGroup. An unknown id gives an empty cursor, returned
     * without moving.
     */
    public Cursor fetcheTasbihGroup(long group_id, boolean english) {
        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + KEY_GROUP_ID + " " + KEY_ROWID + "," + name_column + " " + KEY_NAME + ", " + KEY_USER_DEFINED + ", " +
                "(select " +
                "sum(" + KEY_COUNT + ") " +
                " FROM " + SQLITE_TABLE_GROUP_PHRASES + " WHERE " + SQLITE_TABLE_GROUP_PHRASES + "." + KEY_GROUP_ID + " = " +
                SQLITE_TABLE_GROUP + "." + KEY_GROUP_ID + ") " + KEY_COUNT + " FROM " + SQLITE_TABLE_GROUP + " WHERE " +
                KEY_GROUP_ID + "=" + group_id + " LIMIT 1";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Joins phrases to one group's memberships and returns phrase_id, the membership id as _id,
     * the chosen name, the member count, the phrase type and the order. Sorting by order and then
     * by membership id keeps insertion order among members that share an order. Because _id is the
     * membership id, a phrase listed twice in a group appears as two distinct rows.
     */
    public Cursor fetchAlleTasbihGroupPhrases(long group_id, boolean english) {
        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES + "." + eTasbihDbAdapter.KEY_PHRASE_ID +
                "," + eTasbihDbAdapter.SQLITE_TABLE_GROUP_PHRASES + "." + eTasbihDbAdapter.KEY_GROUP_PHRASE_ID + " "
                + eTasbihDbAdapter.KEY_ROWID + "," + name_column + " " + eTasbihDbAdapter.KEY_NAME + ","
                + eTasbihDbAdapter.KEY_COUNT + "," + KEY_PHRASE_TYPE + "," + KEY_ORDER + "  FROM " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES
                + ", " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_PHRASES + " WHERE " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES + "." +
                eTasbihDbAdapter.KEY_PHRASE_ID + " = " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_PHRASES + "." +
                eTasbihDbAdapter.KEY_PHRASE_ID + " and " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_PHRASES + "." +
                eTasbihDbAdapter.KEY_GROUP_ID + " = " + group_id + " order by " + KEY_ORDER + ", " +
                eTasbihDbAdapter.KEY_GROUP_PHRASE_ID;
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Same join and sort as fetchAlleTasbihGroupPhrases, but the result has no order column.
     */
    public Cursor fetchAlleTasbihGroupPhrasesEx(long group_id, boolean english) {
        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES + "." + eTasbihDbAdapter.KEY_PHRASE_ID +
                "," + eTasbihDbAdapter.SQLITE_TABLE_GROUP_PHRASES + "." + eTasbihDbAdapter.KEY_GROUP_PHRASE_ID + " "
                + eTasbihDbAdapter.KEY_ROWID + "," + name_column + " " + eTasbihDbAdapter.KEY_NAME + ","
                + eTasbihDbAdapter.KEY_COUNT + "," + KEY_PHRASE_TYPE + "  FROM " + SQLITE_TABLE_PHRASES
                + ", " + SQLITE_TABLE_GROUP_PHRASES + " WHERE " + SQLITE_TABLE_PHRASES + "." +
                eTasbihDbAdapter.KEY_PHRASE_ID + " = " + SQLITE_TABLE_GROUP_PHRASES + "." +
                eTasbihDbAdapter.KEY_PHRASE_ID + " and " + SQLITE_TABLE_GROUP_PHRASES + "." +
                eTasbihDbAdapter.KEY_GROUP_ID + " = " + group_id + " order by " + KEY_ORDER + ", " +
                eTasbihDbAdapter.KEY_GROUP_PHRASE_ID + " ";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Phrases of one type, sorted by unique id so built-ins keep their seeded sequence; the only
     * columns are _id and name.
     */
    public Cursor fetchAlleTasbihPhrasesByType(int type_id, boolean english) {
        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + KEY_PHRASE_ID + " " + KEY_ROWID + "," + name_column + " " + KEY_NAME +
                " FROM " + SQLITE_TABLE_PHRASES + " WHERE " + KEY_PHRASE_TYPE + " = " + type_id +
                " order by " + KEY_UNIQUE_ID + " ";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Joins each history row to its phrase, which drops sessions whose phrase no longer exists,
     * and orders them newest first by timestamp. Sessions saved in the same second fall back to
     * the higher history id first.
     */
    public Cursor fetchAlleTasbihHistory(boolean english) {
        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES + "." + eTasbihDbAdapter.KEY_PHRASE_ID
                + "," + eTasbihDbAdapter.SQLITE_TABLE_HISTORY + "." + eTasbihDbAdapter.KEY_HISTORY_ID + " " + eTasbihDbAdapter.KEY_ROWID + ","
                + name_column + " " + eTasbihDbAdapter.KEY_NAME + "," + eTasbihDbAdapter.KEY_COUNT + "," + KEY_ELAPSED + "," + KEY_UPDATED + "," + KEY_STEP_BY + "," + KEY_TARGET + "  FROM " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES
                + ", " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY + " WHERE " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES + "." +
                eTasbihDbAdapter.KEY_PHRASE_ID + " = " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY + "." + eTasbihDbAdapter.KEY_PHRASE_ID + " order by " +
                eTasbihDbAdapter.KEY_UPDATED + " desc, " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY + "." +
                eTasbihDbAdapter.KEY_HISTORY_ID + "  desc";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * One session joined to its phrase. The columns match fetchAlleTasbihHistory except that
     * target is absent.
     */
    public Cursor fetchTasbihHistoryById(int history_id, boolean english) {
        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES + "." + eTasbihDbAdapter.KEY_PHRASE_ID
                + "," + eTasbihDbAdapter.SQLITE_TABLE_HISTORY + "." + eTasbihDbAdapter.KEY_HISTORY_ID + " " + eTasbihDbAdapter.KEY_ROWID + ","
                + name_column + " " + eTasbihDbAdapter.KEY_NAME + "," + eTasbihDbAdapter.KEY_COUNT + "," + KEY_ELAPSED + ","
                + KEY_UPDATED + "," + KEY_STEP_BY + "  FROM " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES
                + ", " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY + " WHERE " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES + "." +
                eTasbihDbAdapter.KEY_PHRASE_ID + " = " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY + "." + eTasbihDbAdapter.KEY_PHRASE_ID +
                " AND " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY + "." +
                eTasbihDbAdapter.KEY_HISTORY_ID + "=" + history_id;
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Daily totals of one phrase, oldest day first, since yyyyMMdd keys sort chronologically as
     * numbers. The only columns are count and day; there is no _id.
     */
    public Cursor fetchAllTasbihPhraseHistoryById(int phrase_id) {
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " +
                eTasbihDbAdapter.KEY_COUNT + "," + KEY_UPDATED +
            " FROM " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY_DAILY +
            " WHERE " + eTasbihDbAdapter.KEY_PHRASE_ID + " = " + phrase_id + " order by " + KEY_UPDATED;
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Daily rows joined to their phrases, newest day first. The daily key id is aliased to _id,
     * and a constant 1 is returned as step_by, so these rows carry a step_by column like the
     * phrase history cursor does, always 1.
     */
    public Cursor fetchAlleTasbihHistoryDaily(boolean english) {
        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES + "." + eTasbihDbAdapter.KEY_PHRASE_ID
                + "," + eTasbihDbAdapter.SQLITE_TABLE_HISTORY_DAILY + "." + KEY_ID + " " + eTasbihDbAdapter.KEY_ROWID + ","
                + name_column + " " + eTasbihDbAdapter.KEY_NAME + "," + eTasbihDbAdapter.KEY_COUNT + "," +
                KEY_ELAPSED + "," + KEY_UPDATED + ", 1 as " + KEY_STEP_BY + ", " + KEY_HISTORY_ID +
                "  FROM " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES
                + ", " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY_DAILY + " WHERE " + eTasbihDbAdapter.SQLITE_TABLE_PHRASES + "." +
                eTasbihDbAdapter.KEY_PHRASE_ID + " = " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY_DAILY + "." + eTasbihDbAdapter.KEY_PHRASE_ID + " order by " +
                eTasbihDbAdapter.KEY_UPDATED + " desc, " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY_DAILY + "." +
                eTasbihDbAdapter.KEY_HISTORY_ID + "  desc";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Group sessions joined to their groups, newest first. group_max holds the summed member
     * counts the group has when the query runs, not the counts it had at the time of the session.
     */
    public Cursor fetchAlleTasbihGroupHistory(boolean english) {
        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + eTasbihDbAdapter.SQLITE_TABLE_GROUP + "." + eTasbihDbAdapter.KEY_GROUP_ID
                + "," + eTasbihDbAdapter.SQLITE_TABLE_GROUP_HISTORY + "." + eTasbihDbAdapter.KEY_HISTORY_ID + " " + eTasbihDbAdapter.KEY_ROWID + ","
                + name_column + " " + eTasbihDbAdapter.KEY_NAME + "," + eTasbihDbAdapter.KEY_COUNT
                + "," + KEY_ELAPSED + "," + KEY_UPDATED + "," + KEY_STEP_BY
                + ", (select sum(" + eTasbihDbAdapter.KEY_COUNT + ") " +
                " FROM " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_PHRASES +
                " WHERE " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_PHRASES + "." + eTasbihDbAdapter.KEY_GROUP_ID + " = " +
                eTasbihDbAdapter.SQLITE_TABLE_GROUP + "." + eTasbihDbAdapter.KEY_GROUP_ID + ") " + KEY_GROUP_MAX +
                "  FROM " + eTasbihDbAdapter.SQLITE_TABLE_GROUP
                + ", " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_HISTORY + " WHERE " + eTasbihDbAdapter.SQLITE_TABLE_GROUP + "." +
                eTasbihDbAdapter.KEY_GROUP_ID + " = " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_HISTORY + "." + eTasbihDbAdapter.KEY_GROUP_ID + " order by " +
                eTasbihDbAdapter.KEY_UPDATED + " desc, " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_HISTORY + "." +
                eTasbihDbAdapter.KEY_HISTORY_ID + "  desc";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Totals over all phrase history in one row: summed counts and elapsed time, both NULL when
     * the table is empty.
     */
    public Cursor fetchTotaleTasbihHistory() {
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + eTasbihDbAdapter.KEY_HISTORY_ID + " " + eTasbihDbAdapter.KEY_ROWID + "," +
                "sum(" + eTasbihDbAdapter.KEY_COUNT + ") " + eTasbihDbAdapter.KEY_COUNT + "," +
                "sum(" + KEY_ELAPSED + ") " + KEY_ELAPSED +
                " FROM " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY + " ";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Returns the same one-row aggregate over the phrase history table as
     * fetchTotaleTasbihHistory.
     */
    public Cursor fetchTotaleTasbihHistoryDaily() {
        if (mDb == null) {
            return null;
        }

        Cursor mCursor = null;
        String query = "SELECT " + eTasbihDbAdapter.KEY_HISTORY_ID + " " + eTasbihDbAdapter.KEY_ROWID + "," +
                "sum(" + eTasbihDbAdapter.KEY_COUNT + ") " + eTasbihDbAdapter.KEY_COUNT + "," +
                "sum(" + KEY_ELAPSED + ") " + KEY_ELAPSED +
                " FROM " + eTasbihDbAdapter.SQLITE_TABLE_HISTORY + " ";
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Totals over all group sessions in one row, with NULL sums when the group history is empty.
     */
    public Cursor fetchTotaleTasbihGroupHistory() {
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + eTasbihDbAdapter.KEY_HISTORY_ID + " " + eTasbihDbAdapter.KEY_ROWID + "," +
                "sum(" + eTasbihDbAdapter.KEY_COUNT + ") " + eTasbihDbAdapter.KEY_COUNT + "," +
                "sum(" + KEY_ELAPSED + ") " + KEY_ELAPSED +
                " FROM " + eTasbihDbAdapter.SQLITE_TABLE_GROUP_HISTORY + " ";
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Returns _id, name and setting_value for every setting. insertSomeeTasbihSettings uses it
     * only to see whether the table is empty.
     */
    public Cursor fetchAlleTasbihSettings() {
        if (mDb == null) {
            return null;
        }

        String query = "SELECT " + eTasbihDbAdapter.KEY_SETTING_ID + " " + eTasbihDbAdapter.KEY_ROWID + "," +
                eTasbihDbAdapter.KEY_NAME + "," + eTasbihDbAdapter.KEY_VALUE + " FROM "
                + eTasbihDbAdapter.SQLITE_TABLE_SETTINGS;
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Returns _id, the chosen name column as name, and unique_id for every phrase type.
     */
    public Cursor fetchAlleTasbihPhraseTypes(boolean english) {
        if (mDb == null) {
            return null;
        }

        String name_column = english ? KEY_NAME_ENGLISH : KEY_NAME;
        String query = "SELECT " + eTasbihDbAdapter.KEY_TYPE_ID + " " + KEY_ROWID + "," +
                name_column + " " + KEY_NAME + "," +
                KEY_UNIQUE_ID + " FROM " + SQLITE_TABLE_PHRASE_TYPES;
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
        }
        return mCursor;
    }

    /**
     * Refreshes mSettings from the settings table. The arrays are sized to the row count and
     * filled in cursor order, with the name from column 1 and the value from column 2 (column 0 is
     * _id). An empty table or a failed query leaves the previous snapshot, or null, in place, so
     * getParamValue keeps answering from it.
     */
    public void loadSettingValues() {
        if (mDb == null) {
            return;
        }

        String query = "SELECT " + eTasbihDbAdapter.KEY_SETTING_ID + " " + eTasbihDbAdapter.KEY_ROWID + "," +
                eTasbihDbAdapter.KEY_NAME + "," + eTasbihDbAdapter.KEY_VALUE + " FROM "
                + eTasbihDbAdapter.SQLITE_TABLE_SETTINGS;
        Cursor mCursor = null;
        try {
            mCursor = mDb.rawQuery(query, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                // Both rows get one slot per setting, so the sixteen seeded settings give arrays
                // of 2 by 16.
                mSettings = new String[2][mCursor.getCount()];
                int i = 0;
                do {
                    mSettings[0][i] = mCursor.getString(1);
                    mSettings[1][i] = mCursor.getString(2);
                    i++;
                } while (mCursor.moveToNext());
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Seeds the built-in phrases and three groups, but only when the phrase table holds no row at
     * all, hidden ones included, or cannot be read. Each createTasbihPhrase call passes the text,
     * the English text, the unique id, the hidden flag and the type. Later code looks phrases up
     * by those unique ids, not by insertion order. Phrases come first because the group step
     * resolves members by unique id and skips ids it cannot find.
     */
    public void insertSomeeTasbihPhrases() {
        Cursor mCursor = fetchAlleTasbihPhrases(true);
        if (mCursor == null || (mCursor != null && mCursor.getCount() == 0)) {
            // The first block is visible (hidden 0). Unique id 1 has type 1, and the rest of this
            // block has type 0.
            createTasbihPhrase("\u0627\u064e\u0644\u0644\u0670\u0651\u0647\u064f", "Allah", 1, 0, 1);
            createTasbihPhrase("\u0644\u064e\u0653\u0627 \u0625\u0650\u0644\u0670\u0647\u064e \u0625\u0650\u0644\u0651\u064e\u0627 \u0627\u0644\u0644\u0651\u0670\u0647\u064f", "La ilaha illa Allah", 100, 0, 0);
            createTasbihPhrase("\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u0644\u0651\u0670\u0647\u064f", "SubhanAllah", 200, 0, 0);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062d\u064e\u0645\u0652\u062f\u064f\u0644\u0650\u0644\u0651\u0670\u0647\u0650", "Alhamdulillah", 201, 0, 0);
            createTasbihPhrase("\u0627\u064e\u0644\u0644\u0651\u0670\u0647\u064f \u0623\u064e\u0643\u0652\u0628\u064e\u0631\u064f", "Allahu Akbar", 202, 0, 0);
            createTasbihPhrase("\u0623\u064e\u0633\u0652\u062a\u064e\u063a\u0652\u0641\u0650\u0631\u064f \u0627\u0644\u0644\u0651\u0670\u0647\u064e", "Astaghfirullah", 300, 0, 0);
            createTasbihPhrase("\u0623\u064e\u0633\u0652\u062a\u064e\u063a\u0652\u0641\u0650\u0631\u064f \u0627\u0644\u0644\u0651\u0670\u0647\u064e \u0627\u0644\u0652\u0639\u064e\u0638\u0650\u06cc\u0652\u0645\u064e", "Astaghfirullah hal Adzim", 301, 0, 0);
            createTasbihPhrase("\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u0644\u0651\u0670\u0647\u0650 \u0648\u064e \u0628\u0650\u062d\u064e\u0645\u0652\u062f\u0650\u0647\u0650", "SubhanAllahi wa biHamdihi", 210, 0, 0);
            createTasbihPhrase("\u0644\u064e\u0653\u0627 \u062d\u064e\u0648\u0652\u0644\u064e \u0648\u064e\u0644\u064e\u0627 \u0642\u064f\u0648\u064e\u0651\u0629\u064e \u0625\u0650\u0644\u0651\u064e\u0627 \u0628\u0650\u0627\u0644\u0644\u0651\u0670\u0647\u0650", "La Hawla wa La Quwwata Illa Billah", 400, 0, 0);
            createTasbihPhrase("\u0644\u064e\u0653\u0627 \u0625\u0650\u0644\u064e\u0647\u064e \u0625\u0650\u0644\u0651\u0627\u064e \u0627\u0644\u0644\u0651\u0670\u0647\u064f \u0645\u064f\u062d\u064e\u0645\u064e\u0651\u062f\u064c \u0631\u064e\u0633\u064f\u0648\u0652\u0644\u064f \u0627\u0644\u0644\u0651\u0670\u0647\u0650", "La ilaha illa Allah, Muhammadur Rasulullah", 1000, 0, 0);
            createTasbihPhrase("\u0627\u064e\u0644\u0644\u0651\u0670\u0647\u064f\u0645\u064e\u0651 \u0635\u064e\u0644\u0650\u0651 \u0639\u064e\u0644\u064e\u0649 \u0645\u064f\u062d\u064e\u0645\u064e\u0651\u062f\u064d \u0648\u064e\u0639\u064e\u0644\u064e\u0649 \u0622\u0644\u0650 \u0645\u064f\u062d\u064e\u0645\u064e\u0651\u062f\u064d", "Allahumma Salli 'Ala Muhammadin wa'Ala Ali Muhammad", 1001, 0, 0);
            createTasbihPhrase("\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u0644\u0651\u0670\u0647\u0650 \u0648\u064e \u0628\u0650\u062d\u064e\u0645\u0652\u062f\u0650\u0647\u0650 \u060c \u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u0644\u0651\u0670\u0647\u0650 \u0627\u0644\u0652\u0639\u064e\u0638\u0650\u064a\u0652\u0645\u0650", "SubhanAllahi wa biHamdihi, Subhan-Allahi 'l-'Adheem", 220, 0, 0);
            createTasbihPhrase("\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u0644\u0651\u0670\u0647\u0650 \u060c \u0648\u064e\u0627\u0644\u0652\u062d\u064e\u0645\u0652\u062f\u064f\u0644\u0650\u0644\u0651\u0670\u0647\u0650 \u060c \u0648\u064e \u0644\u064e\u0653\u0627 \u0625\u0650\u0644\u064e\u0647\u064e \u0625\u0650\u0644\u0651\u0627\u064e \u0627\u0644\u0644\u0651\u0670\u0647\u064f \u060c \u0648\u064e \u0627\u0644\u0644\u0651\u0670\u0647\u064f \u0623\u064e\u0643\u0652\u0628\u064e\u0631\u064f", "SubhanAllah, walHamdulilah, wa La illaha ilAllahu, waAllahu Akbar", 222, 0, 0);
            createTasbihPhrase("\u0627\u064e\u0644\u0644\u0651\u0670\u0647\u064f\u0645\u064e\u0651 \u0625\u0650\u0646\u0651\u064e\u0643\u064e \u0639\u064e\u0641\u064f\u0648\u0651\u064c \u0643\u064e\u0631\u0650\u064a\u0652\u0645\u064c \u062a\u064f\u062d\u0650\u0628\u0651\u064f \u0627\u0644\u0652\u0639\u064e\u0641\u0652\u0648\u064e \u0641\u064e\u0627\u0639\u0652\u0641\u064f \u0639\u064e\u0646\u0651\u0650\u064a", "Allahumma Innaka 'Afuwwun Kareemun Tuhibbul 'Afwa Fa'fu 'Anni", 310, 0, 0);
            createTasbihPhrase("\u0644\u064e\u0653\u0627 \u0625\u0650\u0644\u064e\u0647\u064e \u0625\u0650\u0644\u0651\u0627\u064e \u0623\u064e\u0646\u0652\u062a\u064e \u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e\u0643\u064e \u0625\u0650\u0646\u0650\u0651\u064a \u0643\u064f\u0646\u0652\u062a\u064f \u0645\u0650\u0646\u064e \u0627\u0644\u0638\u0651\u064e\u0627\u0644\u0650\u0645\u0650\u064a\u0652\u0646\u064e", "La Ilaha Illa Anta, Subhanaka, Inni Kuntu Mina z-zalim\u00een", 1010, 0, 0);
            createTasbihPhrase("\u0623\u064e\u0633\u0652\u062a\u064e\u063a\u0652\u0641\u0650\u0631\u064f \u0627\u0644\u0644\u0651\u0670\u0647\u064e \u0627\u0644\u0652\u0639\u064e\u0638\u0650\u064a\u0652\u0645\u064e \u0627\u0644\u0651\u064e\u0630\u0650\u064a \u0644\u064e\u0653\u0627 \u0625\u0650\u0644\u064e\u0647\u064e \u0625\u0650\u0644\u0627\u0651\u064e \u0647\u064f\u0648\u064e \u0627\u0644\u0652\u062d\u064e\u064a\u0651\u064f \u0627\u0644\u0652\u0642\u064e\u064a\u0651\u064f\u0648\u0652\u0645\u064f \u0648\u064e \u0623\u064e\u062a\u064f\u0648\u0652\u0628\u064f \u0625\u0650\u0644\u064e\u064a\u0652\u0647\u0650", "Astaghfirullah al-'Adheemal-ladhi La ilaha illa Huwal-Hayyul-Qayyum wa Atubu Ilaih", 3010, 0, 0);
            createTasbihPhrase("\u0644\u0627 \u0625\u0650\u0644\u064e\u0647\u064e \u0625\u0650\u0644\u0627 \u0627\u0644\u0644\u0651\u064e\u0647\u064f \u0648\u064e\u062d\u0652\u062f\u064e\u0647\u064f \u0644\u0627 \u0634\u064e\u0631\u0650\u064a\u0643\u064e \u0644\u064e\u0647\u064f \u060c \u0644\u064e\u0647\u064f \u0627\u0644\u0652\u0645\u064f\u0644\u0652\u0643\u064f \u0648\u064e\u0644\u064e\u0647\u064f \u0627\u0644\u0652\u062d\u064e\u0645\u0652\u062f\u064f \u060c \u0648\u064e\u0647\u064f\u0648\u064e \u0639\u064e\u0644\u064e\u0649 \u0643\u064f\u0644\u0651\u0650 \u0634\u064e\u064a\u0652\u0621\u064d \u0642\u064e\u062f\u0650\u064a\u0631", "La Ilaha Illa Allah, Wahdahu La Sharika Lah, Lahul-Mulku Wa-Lahul-Hamdu, Wa-Huwa 'Ala Kulli Shai'in Qadeer", 7000, 0, 0);
            createTasbihPhrase("\u0627\u0644\u0644\u064e\u0651\u0647\u064f\u0645\u064e\u0651 \u0635\u064e\u0644\u0650\u0651 \u0639\u064e\u0644\u064e\u0649 \u0645\u064f\u062d\u064e\u0645\u064e\u0651\u062f\u064d \u0648\u064e\u0639\u064e\u0644\u064e\u0649 \u0622\u0644\u0650 \u0645\u064f\u062d\u064e\u0645\u064e\u0651\u062f\u064d\u060c \u0643\u064e\u0645\u064e\u0627 \u0635\u064e\u0644\u064e\u0651\u064a\u0652\u062a\u064e \u0639\u064e\u0644\u064e\u0649 \u0625\u0650\u0628\u0652\u0631\u064e\u0627\u0647\u0650\u064a\u0645\u064e \u0648\u064e\u0639\u064e\u0644\u064e\u0649 \u0622\u0644\u0650 \u0625\u0650\u0628\u0652\u0631\u064e\u0627\u0647\u0650\u064a\u0645\u064e\u060c \u0625\u0650\u0646\u064e\u0651\u0643\u064e \u062d\u064e\u0645\u0650\u064a\u062f\u064c \u0645\u064e\u062c\u0650\u064a\u062f\u064c\u060c\n" +
                    " \u0627\u0644\u0644\u064e\u0651\u0647\u064f\u0645\u064e\u0651 \u0628\u064e\u0627\u0631\u0650\u0643\u0652 \u0639\u064e\u0644\u064e\u0649 \u0645\u064f\u062d\u064e\u0645\u064e\u0651\u062f\u064d \u0648\u064e\u0639\u064e\u0644\u064e\u0649 \u0622\u0644\u0650 \u0645\u064f\u062d\u064e\u0645\u064e\u0651\u062f\u064d\u060c \u0643\u064e\u0645\u064e\u0627 \u0628\u064e\u0627\u0631\u064e\u0643\u0652\u062a\u064e \u0639\u064e\u0644\u064e\u0649 \u0625\u0650\u0628\u0652\u0631\u064e\u0627\u0647\u0650\u064a\u0645\u064e \u0648\u064e\u0639\u064e\u0644\u064e\u0649 \u0622\u0644\u0650 \u0625\u0650\u0628\u0652\u0631\u064e\u0627\u0647\u0650\u064a\u0645\u064e\u060c \u0625\u0650\u0646\u064e\u0651\u0643\u064e \u062d\u064e\u0645\u0650\u064a\u062f\u064c \u0645\u064e\u062c\u0650\u064a\u062f\u064c",
                  "Allaahumma salli 'ala Muhammad wa \u2018ala aali Muhammad kama salayta 'ala Ibraaheem wa 'ala aali Ibraaheem, innaka Hameedun Majeed.\n" +
                  "Allaahumma baarik 'ala Muhammad wa 'ala aali Muhammad kama baarakta 'ala Ibraaheem wa 'ala aali Ibraaheem, innaka Hameedun Majeed",
                  7001, 0, 0);
            createTasbihPhrase("\u0628\u0650\u0633\u0645\u0650 \u0627\u0644\u0644\u0651\u064e\u0647\u0650 \u0627\u0644\u0631\u0651\u064e\u062d\u0645\u0670\u0646\u0650 \u0627\u0644\u0631\u0651\u064e\u062d\u064a\u0645\u0650\n" +
                    "\u0642\u064f\u0644\u0652 \u0647\u064f\u0648\u064e \u0671\u0644\u0644\u0651\u064e\u0647\u064f \u0623\u064e\u062d\u064e\u062f\u064c\n" +
                    "\u0671\u0644\u0644\u0651\u064e\u0647\u064f \u0671\u0644\u0635\u0651\u064e\u0645\u064e\u062f\u064f\n" +
                    "\u0644\u064e\u0645\u0652 \u064a\u064e\u0644\u0650\u062f\u0652 \u0648\u064e\u0644\u064e\u0645\u0652 \u064a\u064f\u0648\u0644\u064e\u062f\u0652\n" +
                    "\u0648\u064e\u0644\u064e\u0645\u0652 \u064a\u064e\u0643\u064f\u0646 \u0644\u0651\u064e\u0647\u064f\u06e5 \u0643\u064f\u0641\u064f\u0648\u064b\u0627 \u0623\u064e\u062d\u064e\u062f\u064c\u06e2",
                    "Bismi Allahi arrahmani arraheem\n" +
                            "Qul huwa Allahu Ahad\n" +
                            "Allahu assamad\n" +
                            "Lam alid walam yoolad\n" +
                            "Walam yakun lahu kufuwan Ahad",
                  7002, 0, 0);
            // From here the rows are hidden (flag 1). Unique ids 2 to 99 carry type 1 and,
            // together with id 1, form the first group built below.
            createTasbihPhrase("\u0627\u064e\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0646\u064f", "Ar-Rahman", 2, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u064f", "Ar-Rahim", 3, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064e\u0644\u0650\u0643\u064f", "Al-Malik", 4, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0642\u064f\u062f\u0651\u064f\u0648\u0652\u0633\u064f", "Al-Quddus", 5, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0633\u0651\u064e\u0644\u064e\u0627\u0645\u064f", "As-Salam", 6, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0624\u0652\u0645\u0650\u0646\u064f", "Al-Mu'min", 7, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0647\u064e\u064a\u0652\u0645\u0650\u0646\u064f", "Al-Muhaymin", 8, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0639\u064e\u0632\u064a\u0652\u0632\u064f", "Al-'Aziz", 9, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062c\u064e\u0628\u0651\u064e\u0627\u0631\u064f", "Al-Jabbar", 10, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u062a\u064e\u0643\u064e\u0628\u0651\u0650\u0631\u064f", "Al-Mutakabbir", 11, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062e\u064e\u0627\u0644\u0650\u0642\u064f", "Al-Khaliq", 12, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0628\u064e\u0627\u0631\u0650\u064a\u0621\u064f", "Al-Bari'", 13, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0635\u064e\u0648\u0651\u0650\u0631\u064f", "Al-Musawwir", 14, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u063a\u064e\u0641\u0651\u064e\u0627\u0631\u064f", "Al-Ghaffar", 15, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0642\u064e\u0647\u0651\u064e\u0627\u0631\u064f", "Al-Qahhar", 16, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0648\u064e\u0647\u0651\u064e\u0627\u0628\u064f", "Al-Wahhab", 17, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0631\u064e\u0632\u0651\u064e\u0627\u0642\u064f", "Ar-Razzaq", 18, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0641\u064e\u062a\u0651\u064e\u0627\u062d\u064f", "Al-Fattahu", 19, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0639\u064e\u0644\u0650\u064a\u0652\u0645\u064f", "Al-'Aleem", 20, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0642\u064e\u0627\u0628\u0650\u0636\u064f", "Al-Qabid", 21, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0628\u064e\u0627\u0633\u0650\u0637\u064f", "Al-Basit", 22, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062e\u064e\u0627\u0641\u0650\u0636\u064f", "Al-Khafid", 23, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0631\u0651\u064e\u0627\u0641\u0650\u0639\u064f", "Ar-Rafi'", 24, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0639\u0650\u0632\u0651\u064f", "Al-Mu'izz", 25, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0630\u0650\u0644\u064f", "Al-Mudhill", 26, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0633\u0651\u064e\u0645\u0650\u064a\u0652\u0639\u064f", "As-Samee'", 27, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0628\u064e\u0635\u0650\u064a\u0652\u0631\u064f", "Al-Baseer", 28, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062d\u064e\u0643\u064e\u0645\u064f", "Al-Hakam", 29, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0639\u064e\u062f\u0652\u0644\u064f", "Al-'Adl", 30, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0644\u0651\u064e\u0637\u0650\u064a\u0652\u0641\u064f", "Al-Lateef", 31, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062e\u064e\u0628\u0650\u064a\u0652\u0631\u064f", "Al-Khabeer", 32, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062d\u064e\u0644\u0650\u064a\u0652\u0645\u064f", "Al-Halim", 33, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0639\u064e\u0638\u0650\u064a\u0652\u0645\u064f", "Al-'Azim", 34, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u063a\u064e\u0641\u064f\u0648\u0652\u0631\u064f", "Al-Ghafur", 35, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0634\u0651\u064e\u0643\u064f\u0648\u0652\u0631\u064f", "Ash-Shakur", 36, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0639\u064e\u0644\u0650\u064a\u0651\u064f", "Al-'Aliyy", 37, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0643\u064e\u0628\u0650\u064a\u0652\u0631\u064f", "Al-Kabeer", 38, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062d\u064e\u0641\u0650\u064a\u0652\u0638\u064f", "Al-Hafeez", 39, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0642\u0650\u064a\u0652\u062a\u064f", "Al-Muqeet", 40, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062d\u064e\u0633\u0650\u064a\u0652\u0628\u064f", "Al-Haseeb", 41, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062c\u064e\u0644\u0650\u064a\u0652\u0644\u064f", "Al-Jaleel", 42, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0643\u064e\u0631\u064a\u0652\u0645\u064f", "Al-Kareem", 43, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0631\u0651\u064e\u0642\u0650\u064a\u0652\u0628\u064f", "Ar-Raqeeb", 44, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u062c\u0650\u064a\u0652\u0628\u064f", "Al-Mujeeb", 45, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0648\u064e\u0627\u0633\u0650\u0639\u064f", "Al-Wasi'", 46, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062d\u064e\u0643\u0650\u064a\u0652\u0645\u064f", "Al-Hakeem", 47, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0648\u064e\u062f\u064f\u0648\u0652\u062f\u064f", "Al-Wadud", 48, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064e\u062c\u0650\u064a\u0652\u062f\u064f", "Al-Majeed", 49, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0628\u064e\u0627\u0639\u0650\u062b\u064f", "Al-Ba'ith", 50, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0634\u0651\u064e\u0647\u0650\u064a\u0652\u062f\u064f", "Ash-Shaheed", 51, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062d\u064e\u0642\u0651\u064f", "Al-Haqq", 52, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0648\u064e\u0643\u0650\u064a\u0652\u0644\u064f", "Al-Wakeel", 53, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0642\u064e\u0648\u064a\u0651\u064f", "Al-Qaweeyy", 54, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064e\u062a\u0650\u064a\u0652\u0646\u064f", "Al-Matin", 55, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0648\u064e\u0644\u0650\u064a\u0651\u064f", "Al-Waliyy", 56, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062d\u064e\u0645\u0650\u064a\u0652\u062f\u064f", "Al-Hameed", 57, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u062d\u0652\u0635\u0650\u064a", "Al-Muhsi", 58, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0628\u0652\u062f\u0650\u0649\u0621\u064f", "Al-Mubdi'", 59, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0639\u0650\u064a\u0652\u062f\u064f", "Al-Mu'id", 60, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u062d\u0652\u064a\u0650\u064a", "Al-Muhyi", 61, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0645\u0650\u064a\u0652\u062a\u064f", "Al-Mumeet", 62, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062d\u064e\u064a\u0651\u064f", "Al-Hayy", 63, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0642\u064e\u064a\u0651\u064f\u0648\u0652\u0645\u064f", "Al-Qayyum", 64, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0648\u064e\u0627\u062c\u0650\u062f\u064f", "Al-Wajid", 65, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064e\u0627\u062c\u0650\u062f\u064f", "Al-Majid", 66, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0648\u064e\u0627\u062d\u0650\u062f\u064f / \u0627\u064e\u0644\u0652\u0627\u064e\u062d\u064e\u062f\u064f", "Al-Wahid / Al-Ahad", 67, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0635\u0651\u064e\u0645\u064e\u062f\u064f", "As-Samad", 68, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0642\u064e\u0627\u062f\u0650\u0631\u064f", "Al-Qadir", 69, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0642\u0652\u062a\u064e\u062f\u0650\u0631\u064f", "Al-Muqtadir", 70, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0642\u064e\u062f\u0651\u0650\u0645\u064f", "Al-Muqaddim", 71, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0624\u064e\u062e\u0650\u0651\u0631\u064f", "Al-Mu'akhkhir", 72, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0623\u064e\u0648\u0651\u064e\u0644\u064f", "Al-Awwal", 73, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0623\u064e\u062e\u0650\u0631\u064f", "Al-Akhir", 74, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0638\u0651\u064e\u0627\u0647\u0650\u0631\u064f", "Az-Zahir", 75, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0628\u064e\u0627\u0637\u0650\u0646\u064f", "Al-Batin", 76, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0648\u064e\u0627\u0644\u0650\u064a", "Al-Wali", 77, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u062a\u064e\u0639\u064e\u0627\u0644\u0650\u064a", "Al-Muta'ali", 78, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0628\u064e\u0631\u0651\u064f", "Al-Barr", 79, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u062a\u0651\u064e\u0648\u064e\u0651\u0627\u0628\u064f", "At-Tawwaab", 80, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0646\u0652\u062a\u064e\u0642\u0650\u0645\u064f", "Al-Muntaqim", 81, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0639\u064e\u0641\u064f\u0648\u0651\u064f", "Al-'Afuw", 82, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0631\u064e\u0651\u0621\u064f\u0648\u0652\u0641\u064f", "Ar-Ra'uf", 83, 1, 1);
            createTasbihPhrase("\u0645\u064e\u0627\u0644\u0650\u0643\u064f \u0627\u0644\u0645\u064f\u0644\u0652\u0643\u0650", "Malik ul-Mulk", 84, 1, 1);
            createTasbihPhrase("\u0630\u064f\u0648 \u0627\u0644\u062c\u064e\u0644\u064e\u0627\u0644\u0650 \u0648\u064e\u0627\u0644\u0625\u0650\u0643\u0652\u0631\u064e\u0627\u0645\u0650", "Dhul-Jalali Wal-Ikram", 85, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u0642\u0652\u0633\u0650\u0637\u064f", "Al-Muqsit", 86, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u062c\u064e\u0627\u0645\u0650\u0639\u064f", "Al-Jami'", 87, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u063a\u064e\u0646\u0650\u064a\u0651\u064f", "Al-Ghani", 88, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064f\u063a\u0652\u0646\u0650\u064a", "Al-Mughni", 89, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0645\u064e\u0627\u0646\u0650\u0639\u064f", "Al-Mani'", 90, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0636\u0651\u064e\u0627\u0631\u0651\u064f", "Ad-Daarr", 91, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0646\u064e\u0627\u0641\u0650\u0639\u064f", "An-Nafi'", 92, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0646\u0651\u064f\u0648\u0652\u0631\u064f", "An-Nur", 93, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0647\u064e\u0627\u062f\u0650\u064a", "Al-Hadi", 94, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0628\u064e\u062f\u0650\u064a\u0652\u0639\u064f", "Al-Badi'", 95, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0628\u064e\u0627\u0642\u0650\u064a", "Al-Baaqi", 96, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0648\u064e\u0627\u0631\u0650\u062b\u064f", "Al-Waris", 97, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0631\u0651\u064e\u0634\u0650\u064a\u0652\u062f\u064f", "Ar-Rashid", 98, 1, 1);
            createTasbihPhrase("\u0627\u064e\u0644\u0652\u0635\u0651\u064e\u0628\u064f\u0648\u0652\u0631\u064f", "As-Sabur", 99, 1, 1);
            // Unique ids 10000 to 10098, hidden, with type 2: the 99 members of the second group.
            createTasbihPhrase("\u0645\u064f\u062d\u064e\u0645\u064e\u0651\u062f\u064c", "Muhammad", 10000, 1, 2);
            createTasbihPhrase("\u0627\u064e\u062d\u0652\u0645\u064e\u062f\u064c", "Ahmad", 10001, 1, 2);
            createTasbihPhrase("\u062d\u064e\u0627\u0645\u0650\u062f\u064c", "Hamid", 10002, 1, 2);
            createTasbihPhrase("\u0645\u064e\u062d\u0652\u0645\u064f\u0648\u062f\u064c", "Mahmud", 10003, 1, 2);
            createTasbihPhrase("\u0642\u064e\u0627\u0633\u0650\u0645\u064c", "Qasim", 10004, 1, 2);
            createTasbihPhrase("\u0639\u064e\u0627\u0642\u0650\u0628\u064c", "Aqib", 10005, 1, 2);
            createTasbihPhrase("\u0641\u064e\u0627\u062a\u0650\u062d\u064c", "Fatih", 10006, 1, 2);
            createTasbihPhrase("\u0634\u064e\u0627\u0647\u0650\u062f\u064c", "Shahid", 10007, 1, 2);
            createTasbihPhrase("\u062d\u064e\u0627\u0634\u0650\u0631\u064c", "Hashir", 10008, 1, 2);
            createTasbihPhrase("\u0631\u064e\u0634\u0650\u064a\u0652\u062f\u064c", "Rashid", 10009, 1, 2);
            createTasbihPhrase("\u0645\u064e\u0634\u0652\u0647\u064f\u0648\u0652\u062f\u064c", "Mashhud", 10010, 1, 2);
            createTasbihPhrase("\u0628\u064e\u0634\u0650\u064a\u0652\u0631\u064c", "Bashir", 10011, 1, 2);
            createTasbihPhrase("\u0646\u064e\u0630\u0650\u064a\u0652\u0631\u064c", "Nadhir", 10012, 1, 2);
            createTasbihPhrase("\u062f\u064e\u0627\u0639\u064d", "Da'i", 10013, 1, 2);
            createTasbihPhrase("\u0634\u064e\u0627\u0641\u064d", "Shafi", 10014, 1, 2);
            createTasbihPhrase("\u0647\u064e\u0627\u062f\u064d", "Hadi", 10015, 1, 2);
            createTasbihPhrase("\u0645\u064e\u0647\u0652\u062f\u064d", "Mahdi", 10016, 1, 2);
            createTasbihPhrase("\u0645\u064e\u0627\u062d\u064d", "Mahi", 10017, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0646\u0652\u062c\u064d", "Munji", 10018, 1, 2);
            createTasbihPhrase("\u0646\u064e\u0627\u0647\u064d", "Nahi", 10019, 1, 2);
            createTasbihPhrase("\u0631\u064e\u0633\u064f\u0648\u0652\u0644\u064c", "Rasul", 10020, 1, 2);
            createTasbihPhrase("\u0646\u064e\u0628\u0650\u064a\u064c", "Nabi", 10021, 1, 2);
            createTasbihPhrase("\u0627\u064f\u0645\u0650\u0651\u064a\u064c", "Ummi", 10022, 1, 2);
            createTasbihPhrase("\u062a\u0650\u0647\u0627\u064e\u0645\u0650\u064a\u0651\u064c", "Tihami", 10023, 1, 2);
            createTasbihPhrase("\u0647\u064e\u0627\u0634\u0650\u0645\u0650\u064a\u0651\u064c", "Hashimi", 10024, 1, 2);
            createTasbihPhrase("\u0627\u064e\u0628\u0652\u0637\u064e\u062d\u0650\u0649\u0651\u064c", "Abtahi", 10025, 1, 2);
            createTasbihPhrase("\u0639\u064e\u0632\u0650\u064a\u0652\u0632\u064c", "Aziz", 10026, 1, 2);
            createTasbihPhrase("\u062d\u064e\u0631\u0650\u064a\u0652\u0635\u064c \u0639\u064e\u0644\u064e\u064a\u0652\u0643\u064f\u0645", "Harisun Alaikum", 10027, 1, 2);
            createTasbihPhrase("\u0631\u064e\u0621\u064f\u0648\u0652\u0641\u064c", "Ra'uf", 10028, 1, 2);
            createTasbihPhrase("\u0631\u064e\u062d\u0650\u064a\u0652\u0645\u064c", "Rahim", 10029, 1, 2);
            createTasbihPhrase("\u0637\u0670\u0647\u0670", "Ta-ha", 10030, 1, 2);
            createTasbihPhrase("\u0645\u064f\u062c\u0652\u062a\u064e\u0628\u0670\u0649", "Mujtaba", 10031, 1, 2);
            createTasbihPhrase("\u0637\u0670\u0633\u0653", "Ta-sin", 10032, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0631\u0652\u062a\u064e\u0636\u0670\u0649", "Murtada", 10033, 1, 2);
            createTasbihPhrase("\u062d\u0670\u0645\u0653", "Ha-mim", 10034, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0635\u0652\u0637\u064e\u0641\u0670\u0649", "Mustafa", 10035, 1, 2);
            createTasbihPhrase("\u064a\u0670\u0633\u0653", "Ya-sin", 10036, 1, 2);
            createTasbihPhrase("\u0627\u064e\u0648\u0652\u0644\u0649\u0670", "Aula", 10037, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0632\u064e\u0651\u0645\u0650\u0651\u0644\u064c", "Muzzammil", 10038, 1, 2);
            createTasbihPhrase("\u0648\u064e\u0644\u0650\u064a\u0651\u064c", "Wali", 10039, 1, 2);
            createTasbihPhrase("\u0645\u064f\u062f\u064e\u0651\u062b\u0650\u0651\u0631\u064c", "Muddaththir", 10040, 1, 2);
            createTasbihPhrase("\u0645\u064e\u062a\u0650\u064a\u0652\u0646\u064c", "Matin", 10041, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0635\u064e\u062f\u0651\u0650\u0642\u064c", "Musaddiq", 10042, 1, 2);
            createTasbihPhrase("\u0637\u064e\u064a\u0651\u0650\u0628\u064c", "Tayyib", 10043, 1, 2);
            createTasbihPhrase("\u0646\u064e\u0627\u0635\u0650\u0631\u064c", "Nasir", 10044, 1, 2);
            createTasbihPhrase("\u0645\u064e\u0646\u0652\u0635\u064f\u0648\u0652\u0631\u064c", "Mansur", 10045, 1, 2);
            createTasbihPhrase("\u0645\u0650\u0635\u0652\u0628\u064e\u0627\u062d\u064c", "Misbah", 10046, 1, 2);
            createTasbihPhrase("\u0627\u0670\u0645\u0650\u0631\u064c", "Amir", 10047, 1, 2);
            createTasbihPhrase("\u062d\u0650\u062c\u064e\u0627\u0632\u0650\u064a\u0651\u064c", "Hijazi", 10048, 1, 2);
            createTasbihPhrase("\u0646\u0650\u0632\u064e\u0627\u0631\u0650\u064a\u0651\u064c", "Nizari", 10049, 1, 2);
            createTasbihPhrase("\u0642\u064f\u0631\u064e\u064a\u0652\u0634\u0650\u064a\u0651\u064c", "Quraishi", 10050, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0636\u064e\u0631\u0650\u064a\u0651\u064c", "Mudari", 10051, 1, 2);
            createTasbihPhrase("\u0646\u0628\u064a\u0651\u064f \u0627\u0644\u062a\u0651\u064e\u0648\u0652\u0628\u064e\u0629", "Nabi ut-Tawbah", 10052, 1, 2);
            createTasbihPhrase("\u062d\u064e\u0627\u0641\u0650\u0638\u064c", "Hafiz", 10053, 1, 2);
            createTasbihPhrase("\u0643\u064e\u0627\u0645\u0650\u0644\u064c", "Kamil", 10054, 1, 2);
            createTasbihPhrase("\u0635\u064e\u062f\u0650\u0642\u064c", "Sadiq", 10055, 1, 2);
            createTasbihPhrase("\u0623\u064e\u0645\u064a\u0652\u0646\u064c", "Amin", 10056, 1, 2);
            createTasbihPhrase("\u0639\u064e\u0628\u0652\u062f\u064f \u0627\u0644\u0644\u0651\u0670\u0647\u0650", "Abdullah", 10057, 1, 2);
            createTasbihPhrase("\u0643\u064e\u0644\u0650\u064a\u0645\u064f \u0627\u0644\u0644\u0651\u0670\u0647\u0650", "Kalimullah", 10058, 1, 2);
            createTasbihPhrase("\u062d\u064e\u0628\u0650\u064a\u0652\u0628\u064f \u0627\u0644\u0644\u0651\u0670\u0647\u0650", "Habibullah", 10059, 1, 2);
            createTasbihPhrase("\u0646\u064e\u062c\u0650\u064a\u0651\u064f \u0627\u0644\u0644\u0651\u0670\u0647\u0650", "Najiyyullah", 10060, 1, 2);
            createTasbihPhrase("\u0635\u064e\u0641\u0650\u064a\u0651\u064f \u0627\u0644\u0644\u0651\u0670\u0647\u0650", "Safiyullah", 10061, 1, 2);
            createTasbihPhrase("\u062e\u064e\u0627\u062a\u064e\u0645\u064f \u0627\u0644\u0623\u064e\u0646\u0652\u0628\u0650\u064a\u064e\u0627\u0653\u0621", "Khatam ul-Anbiya", 10062, 1, 2);
            createTasbihPhrase("\u062d\u064e\u0633\u0650\u064a\u0652\u0628\u064c", "Hasib", 10063, 1, 2);
            createTasbihPhrase("\u0645\u064f\u062c\u0650\u064a\u0652\u0628\u064c", "Mujib", 10064, 1, 2);
            createTasbihPhrase("\u0634\u064e\u0643\u064f\u0648\u0652\u0631\u064c", "Shakur", 10065, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0642\u0652\u062a\u064e\u0635\u0650\u062f\u064c", "Muqtasid", 10066, 1, 2);
            createTasbihPhrase("\u0631\u064e\u0633\u064f\u0648\u0644\u064f \u0627\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0629\u0650", "Rasul ur-Rahma", 10067, 1, 2);
            createTasbihPhrase("\u0642\u064e\u0648\u0650\u064a\u0651\u064c", "Qawi", 10068, 1, 2);
            createTasbihPhrase("\u062d\u064e\u0641\u0650\u064a\u0651\u064c", "Hafi", 10069, 1, 2);
            createTasbihPhrase("\u0645\u064e\u0623\u0645\u064f\u0648\u0646\u064c", "Ma'mun", 10070, 1, 2);
            createTasbihPhrase("\u0645\u064e\u0639\u0652\u0644\u064f\u0648\u0652\u0645\u064c", "Ma'lum", 10071, 1, 2);
            createTasbihPhrase("\u062d\u064e\u0642\u0651\u064c", "Haqq", 10072, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0628\u0650\u064a\u0652\u0646\u064c", "Mubin", 10073, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0637\u0650\u064a\u0652\u0639\u064c", "Muti'", 10074, 1, 2);
            createTasbihPhrase("\u0627\u064e\u0648\u0651\u064e\u0644\u064c", "Awwal", 10075, 1, 2);
            createTasbihPhrase("\u0627\u0670\u062e\u0650\u0631\u064c", "Akhir", 10076, 1, 2);
            createTasbihPhrase("\u0638\u064e\u0627\u0647\u0650\u0631\u064c", "Zahir", 10077, 1, 2);
            createTasbihPhrase("\u0628\u064e\u0627\u0637\u0650\u0646\u064c", "Batin", 10078, 1, 2);
            createTasbihPhrase("\u064a\u064e\u062a\u0650\u064a\u0652\u0645\u064c", "Yatim", 10079, 1, 2);
            createTasbihPhrase("\u0643\u064e\u0631\u0650\u064a\u0652\u0645", "Karim", 10080, 1, 2);
            createTasbihPhrase("\u062d\u064e\u0643\u0650\u064a\u0652\u0645\u064c", "Hakim", 10081, 1, 2);
            createTasbihPhrase("\u0633\u064e\u064a\u0650\u0651\u062f\u064c", "Sayyid", 10082, 1, 2);
            createTasbihPhrase("\u0633\u0650\u0631\u064e\u0627\u062c\u064c", "Siraj", 10083, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0646\u0650\u064a\u0652\u0631\u064c", "Munir", 10084, 1, 2);
            createTasbihPhrase("\u0645\u064f\u062d\u064e\u0631\u064e\u0651\u0645\u064c", "Muharram", 10085, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0643\u064e\u0631\u064e\u0651\u0645\u064c", "Mukarram", 10086, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0628\u064e\u0634\u0650\u0651\u0631\u064c", "Mubashshir", 10087, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0630\u064e\u0643\u0651\u0650\u0631\u064c", "Mudhakkir", 10088, 1, 2);
            createTasbihPhrase("\u0645\u064f\u0637\u064e\u0647\u064e\u0651\u0631\u064c", "Mutahhar", 10089, 1, 2);
            createTasbihPhrase("\u0642\u064e\u0631\u0650\u064a\u0652\u0628\u064c", "Qarib", 10090, 1, 2);
            createTasbihPhrase("\u062c\u064e\u0644\u0650\u064a\u0652\u0644\u064c", "Khalil", 10091, 1, 2);
            createTasbihPhrase("\u0645\u064e\u062f\u0652\u0639\u064f\u0648\u0651\u064c", "Mad'u", 10092, 1, 2);
            createTasbihPhrase("\u062c\u064e\u0648\u0651\u064e\u0627\u062f\u064c", "Jawwad", 10093, 1, 2);
            createTasbihPhrase("\u062e\u064e\u0627\u062a\u0650\u0645\u064c", "Khatim", 10094, 1, 2);
            createTasbihPhrase("\u0639\u064e\u0627\u062f\u0650\u0644\u064c", "Adil", 10095, 1, 2);
            createTasbihPhrase("\u0634\u064e\u0647\u0650\u064a\u0652\u0631\u064c", "Shahir", 10096, 1, 2);
            createTasbihPhrase("\u0634\u064e\u0647\u0650\u064a\u0652\u062f\u064c", "Shahid", 10097, 1, 2);
            createTasbihPhrase("\u0631\u064e\u0633\u064f\u0648\u0652\u0644\u064f \u0627\u0644\u0645\u064e\u0644\u0627\u064e\u062d\u0650\u0645\u0650", "Rasul ul-Malahim", 10098, 1, 2);

            // The first group takes unique ids 1 to 99, each with count 1: index i holds id i + 1.
            int[] asma_ulhusna_ids = new int[99];
            int[] asma_ulhusna_numbers = new int[99];
            for (int i = 0; i < 99; i++) {
                asma_ulhusna_ids[i] = i + 1;
                asma_ulhusna_numbers[i] = 1;
            }
            createTasbihGroupByUniqueId("\u0623\u064e\u0633\u0652\u0645\u064e\u0627\u0621\u064f \u0627\u0644\u0652\u062d\u064f\u0633\u0652\u0646\u064e\u0649", "Asma ul-Husna", asma_ulhusna_ids, asma_ulhusna_numbers);

            // The arrays are reused for ids 10000 to 10098 (10000 + i for i from 0 to 98), again
            // each with count 1.
            for (int i = 0; i < 99; i++) {
                asma_ulhusna_ids[i] = 10000 + i;
                asma_ulhusna_numbers[i] = 1;
            }
            createTasbihGroupByUniqueId("\u0623\u064e\u0633\u0652\u0645\u064e\u0627\u0621\u064f \u0627\u0644\u0646\u0651\u064e\u0628\u0650\u064a", "Asma un-Nabi", asma_ulhusna_ids, asma_ulhusna_numbers);
            // Third group: unique ids 200, 201 and 202, each with count 33, so its summed count in
            // the group fetches is 99.
            asma_ulhusna_ids = new int[3];
            asma_ulhusna_numbers = new int[3];
            for (int i = 0; i < 3; i++) {
                asma_ulhusna_ids[i] = 200 + i;
                asma_ulhusna_numbers[i] = 33;
            }
            createTasbihGroupByUniqueId("\u062a\u064e\u0633\u0652\u0628\u0650\u064a\u0652\u062d\u064e\u0629\u064c", "Tasbihat", asma_ulhusna_ids, asma_ulhusna_numbers);
        }
        // Closes the cursor from the emptiness check. It stays open during seeding, which only
        // inserts.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Writes the sixteen default settings when the settings table is empty or unreadable. A table
     * holding any row is left alone, so a setting missing from it is not added here.
     * UPDATED_VERSION records eTasbih.APP_CURRENT_VERSION as text at seeding time. The names match
     * those onUpgrade inserts, but DARK_MODE starts at "0" here and at "1" after an upgrade
     * through that step.
     */
    public void insertSomeeTasbihSettings() {
        Cursor mCursor = fetchAlleTasbihSettings();
        if (mCursor == null || (mCursor != null && mCursor.getCount() <= 0)) {
            createTasbihSetting("ALERT_VIBRATE", "1");
            createTasbihSetting("ALERT_VIBRATE_ALL", "0");
            createTasbihSetting("ALERT_SOUNDS", "1");
            createTasbihSetting("ALERT_TASBIH", "1");
            createTasbihSetting("IDLE_DETECTION", "60");
            createTasbihSetting("THEME", "WOOD_THEME");
            createTasbihSetting("ENGLISH_PHRASES", "0");
            createTasbihSetting("AUTO_PLAY_RECORD", "3");
            createTasbihSetting("UPDATED_VERSION", "" + eTasbih.APP_CURRENT_VERSION);
            createTasbihSetting("START_COUNT", "0");
            createTasbihSetting("REVIEW_MAKED", "0");
            createTasbihSetting("LAST_NEWS_ID", "0");
            createTasbihSetting("FONT_SIZE", "100");
            createTasbihSetting("EXTRA_TOOLBAR", "1");
            createTasbihSetting("WITH_FLOWER", "0");
            createTasbihSetting("DARK_MODE", "0");
        }
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Seeds two phrase types with unique ids 1 and 2, the values the seeded phrases use in
     * phrase_type, when the type table is empty or unreadable.
     */
    public void insertSomeeTasbihPhraseTypes() {
        Cursor mCursor = fetchAlleTasbihPhraseTypes(true);
        if (mCursor == null || (mCursor != null && mCursor.getCount() <= 0)) {
            createTasbihPhraseType("\u062c\u064e\u0644\u064e\u0651 \u062c\u064e\u0644\u064e\u0627\u0644\u064f\u0647\u064f\u200e", "Jalla Jalaluhu", 1);
            createTasbihPhraseType("\u0635\u064e\u0644\u064e\u0651\u0649 \u0627\u0644\u0644\u0651\u0670\u0647\u064f \u0639\u064e\u0644\u064e\u064a\u0652\u0647\u0650 \u0648\u064e\u0633\u064e\u0644\u064e\u0651\u0645\u0652", "Sallallahu Alaihi Wasallam", 2);
        }
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Updates every row with the given name to the value, binding the name as a parameter. A name
     * with no row is not created, and mSettings is not refreshed.
     */
    public void setSettingParam(String name, String value) {
        ContentValues values = new ContentValues();
        values.put(KEY_VALUE, value);
        mDb.update(SQLITE_TABLE_SETTINGS, values, KEY_NAME + "=?", new String[]{String.valueOf(name)});
    }

    /**
     * Inserts one login row. SQLiteDatabase.insert returns -1 instead of throwing on a constraint
     * failure such as a repeated email, and that result is discarded here.
     */
    public void addUser(String name, String email, String uid, String created_at) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_EMAIL, email);
        values.put(KEY_UID, uid);
        values.put(KEY_CREATED_AT, created_at);
        mDb.insert(SQLITE_TABLE_LOGIN, null, values);
    }

    /**
     * Reads the first login row by column position (1 name, 2 email, 3 uid, 4 created_at, after id
     * at 0) into a map keyed by those names. An empty table gives an empty map. The positions
     * follow the login CREATE statement, so reordering its columns changes what lands under each
     * key.
     */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + SQLITE_TABLE_LOGIN;
        Cursor cursor = mDb.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put("name", cursor.getString(1));
            user.put("email", cursor.getString(2));
            user.put("uid", cursor.getString(3));
            user.put("created_at", cursor.getString(4));
        }
        cursor.close();
        return user;
    }

    /**
     * Returns the most recent phrase session by timestamp as longs under the keys id (the phrase
     * id), time, count, history_id, avg, elapsed, target and step. With no history the map is
     * empty. Each key maps to a position in the SELECT list, so the list and the keys must change
     * together.
     */
    public HashMap<String, Long> getLastPhraseDetails(){
        HashMap<String, Long> user = new HashMap<String, Long>();

        String selectQuery = "SELECT phrase_id,created_date,tasbih_count,history_id,recorded_avg,elapsed,target,step_by FROM " +
                SQLITE_TABLE_HISTORY + " order by created_date desc limit 1";
        Cursor cursor = mDb.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put("id", cursor.getLong(0));
            user.put("time", cursor.getLong(1));
            user.put("count", cursor.getLong(2));
            user.put("history_id", cursor.getLong(3));
            user.put("avg", cursor.getLong(4));
            user.put("elapsed", cursor.getLong(5));
            user.put("target", cursor.getLong(6));
            user.put("step", cursor.getLong(7));
        }

        cursor.close();
        return user;
    }

    /**
     * Picks the latest group session by highest history_id rather than by timestamp, and returns
     * id (the group id), time, count and history_id.
     */
    public HashMap<String, Long> getLastPhraseGroupDetails(){
        HashMap<String, Long> user = new HashMap<String, Long>();

        String selectQuery = "SELECT group_id,created_date,tasbih_count,history_id FROM " +
                SQLITE_TABLE_GROUP_HISTORY + " order by history_id desc limit 1";
        Cursor cursor = mDb.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put("id", cursor.getLong(0));
            user.put("time", cursor.getLong(1));
            user.put("count", cursor.getLong(2));
            user.put("history_id", cursor.getLong(3));
        }

        cursor.close();
        return user;
    }

    /**
     * Counts login rows by fetching them all and reading the cursor's row count.
     */
    public int getRowCount() {
        String countQuery = "SELECT * FROM " + SQLITE_TABLE_LOGIN;
        Cursor cursor = mDb.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        cursor.close();
        return rowCount;
    }

    /**
     * Removes every login row without resetting the autoincrement counter.
     */
    public void deleteUsers() {
        mDb.delete(SQLITE_TABLE_LOGIN, null, null);
    }

    /**
     * Prepares a field for the '#'-separated dump. Null becomes an empty string, '#' becomes a
     * space and each newline becomes '||', which addTableData turns back into a newline. For
     * example, a#b with a line break before c becomes a b||c. The '#' replacement is not reversed
     * on reload.
     */
    public static String replace(String str) {
        String ret = str == null ? "" : str;
        ret = ret.replace('#', ' ');
        ret = ret.replaceAll("\n", "||");
        return ret;
    }

    /**
     * Dumps a table as text: a header line with the table name, one line of column names, then one
     * line per row, with every field followed by '#'. For the settings table that starts with
     * setting_id#name#setting_value# and then 1#ALERT_VIBRATE#1#. An unknown table name yields
     * only the header line, and query errors are swallowed, so the method returns whatever was
     * built so far.
     */
    public String getTableData(String table_name) {
        String query = "SELECT * FROM " + table_name;
        String ret = "<<<<----" + table_name + "---->>>>\n";
        if (!isKnownTable(table_name)) {
            return ret;
        }
        Cursor mCursor = null;
        int number_column;
        try {
            mCursor = mDb.rawQuery(query, null);
            number_column = mCursor.getColumnCount();
            for (int i = 0; i < number_column; i++) {
                ret += mCursor.getColumnName(i) + "#";
            }
            ret += "\n";
            // Column names are written even when the table is empty, so the dump still describes
            // the layout.
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                do {
                    for (int i = 0; i < number_column; i++) {
                        ret += replace(mCursor.getString(i)) + "#";
                    }
                    ret += "\n";
                } while (mCursor.moveToNext());
            }
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return ret;
    }

    /**
     * Inserts one row into a known table from parallel arrays of column names and values, the
     * reverse of one getTableData line; column_values must be at least as long as field_name. The
     * method returns silently for an unknown table or for any field name that is not a column. An
     * SQLiteException from the insert, such as a repeated primary key, is swallowed, so a failed
     * row leaves no trace.
     */
    public void addTableData(String table_name, String[] field_name, String[] column_values) {
        String field_name_list = "";
        String column_values_list = "";
        Object[] bind_values = new Object[field_name.length];
        if (!isKnownTable(table_name)) {
            return;
        }
        // Column names come from the live table. A row that names a column this table lacks is
        // skipped as a whole.
        java.util.List<String> table_columns = Arrays.asList(getTableColumns(table_name));
        for (int i = 0; i < field_name.length; i++) {
            if (!table_columns.contains(field_name[i])) {
                return;
            }
        }
        // Field names are concatenated into the SQL, which is why each one was checked against the
        // real columns first.
        for (int i = 0; i < field_name.length; i++) {
            field_name_list += field_name[i];
            if (i < field_name.length - 1) {
                field_name_list += ",";
            }
        }

        // values are bound as parameters so quotes inside the data cannot break the statement
        for (int i = 0; i < field_name.length; i++) {
            column_values_list += "?";
            // '||' goes back to a newline, and concatenating with "" turns a null value into the
            // text null.
            bind_values[i] = ("" + column_values[i]).replaceAll("[|][|]", "\n");
            if (i < field_name.length - 1) {
                column_values_list += ",";
            }
        }

        try {
            // The column list and the placeholders are built from the same field count, so the
            // placeholders line up with bind_values.
            mDb.execSQL("insert into " + table_name + "(" + field_name_list + ") values(" + column_values_list + ");", bind_values);
        } catch (SQLiteException e) {
        }
    }
}
