/*
 * Maps EventAlarm objects to rows of the EVENT table for greenDAO. createTable and dropTable issue
 * the DDL, bindValues writes an entity's fields into an insert or update statement, and readEntity
 * fills an entity from a cursor row. Both directions follow the same column order: ID, NAME, DAY,
 * MONTH, YEAR, HOUR, MINUTE, ISYEARLY. Null fields go in as SQL NULL and come back as null. After
 * an insert, updateKeyAfterInsert copies the new row id into the entity, so later updates and
 * deletes find the row.
 */
package com.chad.mexicocalendario.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.chad.mexicocalendario.models.EventAlarm;

/**
 * DAO for table "EVENT" (the entity EventAlarm; isReminder and colorIndex are not stored).
 */
public class EventDao extends AbstractDao<EventAlarm, Long> {

    public static final String TABLENAME = "EVENT";

    /**
     * Properties of entity EventAlarm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position within an entity's slice of a row. readEntity adds
         * it to the cursor offset, so it has to match the order in createTable.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property day = new Property(2, Integer.class, "day", false, "DAY");
        public final static Property month = new Property(3, Integer.class, "month", false, "MONTH");
        public final static Property year = new Property(4, Integer.class, "year", false, "YEAR");
        public final static Property hour = new Property(5, Integer.class, "hour", false, "HOUR");
        public final static Property minute = new Property(6, Integer.class, "minute", false, "MINUTE");
        /**
         * Stored in an INTEGER column and read back as an Integer, not a Boolean.
         */
        public final static Property isyearly = new Property(7, Integer.class, "isyearly", false, "ISYEARLY");
    }

    public EventDao(DaoConfig config) {
        super(config);
    }

    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement becomes CREATE TABLE IF NOT EXISTS "EVENT", which does nothing
        // when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from handing a deleted row's id to a new row.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DAY\" INTEGER," + // 2: day
                "\"MONTH\" INTEGER," + // 3: month
                "\"YEAR\" INTEGER," + // 4: year
                "\"HOUR\" INTEGER," + // 5: hour
                "\"MINUTE\" INTEGER," + // 6: minute
                "\"ISYEARLY\" INTEGER);"); // 7: isyearly
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventAlarm entity) {
        // Statements are reused across entities, so earlier bindings are cleared first. Any field
        // that is null is then left unbound and goes in as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays NULL, and SQLite then assigns the next ROWID on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // The six numbers follow the column order after NAME, so index i binds to parameter i + 3.
        // For example, day binds to 3, month to 4 and isyearly to 8.
        Integer[] numbers = {entity.getDay(), entity.getMonth(), entity.getYear(), entity.getHour(), entity.getMinute(), entity.getIsyearly()};
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != null) {
                stmt.bindLong(i + 3, numbers[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventAlarm entity) {
        // Wraps the platform statement so that both overloads share one binding path.
        bindValues(new org.greenrobot.greendao.database.StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's slice, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EventAlarm readEntity(Cursor cursor, int offset) {
        EventAlarm entity = new EventAlarm();
        // Fills the new entity through the overload below, which can also refresh an existing
        // entity in place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventAlarm entity, int offset) {
        // Each column is checked for NULL first, so a NULL becomes null rather than whatever the
        // numeric or string getter yields for it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDay(readInt(cursor, offset + 2));
        entity.setMonth(readInt(cursor, offset + 3));
        entity.setYear(readInt(cursor, offset + 4));
        entity.setHour(readInt(cursor, offset + 5));
        entity.setMinute(readInt(cursor, offset + 6));
        entity.setIsyearly(readInt(cursor, offset + 7));
    }

    private static Integer readInt(Cursor cursor, int index) {
        // Shared by the six Integer columns: a NULL comes back as null, anything else as its int
        // value.
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    @Override
    protected final Long updateKeyAfterInsert(EventAlarm entity, long rowId) {
        // The row id of the insert becomes the entity's id, so the same object can later be
        // updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventAlarm entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EventAlarm entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
