/*
 * Maps User objects to rows of the USER table and back. bindValues writes the eight string fields
 * into statement slots 1 to 8, and the readEntity methods read them from cursor columns offset to
 * offset + 7; both follow the column order of createTable and the Property ordinals. The primary
 * key is the string id itself, so an insert keeps the id the entity already carries rather than
 * taking SQLite's row id.
 */
package com.valnonor.haihai.data.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valnonor.haihai.data.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO mapping of the signed-in user to the USER table, keyed by the server's user id in _id.
 */
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    /**
     * Ordinals follow the column order of createTable and the bind indexes of bindValues.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "_id");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Gender = new Property(4, String.class, "gender", false, "GENDER");
        public final static Property UniversityId = new Property(5, String.class, "universityId", false, "UNIVERSITY_ID");
        public final static Property UniversityName = new Property(6, String.class, "universityName", false, "UNIVERSITY_NAME");
        public final static Property EnrollYear = new Property(7, String.class, "enrollYear", false, "ENROLL_YEAR");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'USER' (...), so
        // running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" +
                "'_id' TEXT PRIMARY KEY NOT NULL ," +
                "'TOKEN' TEXT," +
                "'USERNAME' TEXT," +
                "'AVATAR' TEXT," +
                "'GENDER' TEXT," +
                "'UNIVERSITY_ID' TEXT," +
                "'UNIVERSITY_NAME' TEXT," +
                "'ENROLL_YEAR' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing first matters because statements are reused: a slot skipped below for a null
        // field would otherwise keep the previous entity's value, while a cleared slot is bound as
        // NULL.
        stmt.clearBindings();
        String[] values = {entity.getId(), entity.getToken(), entity.getUsername(), entity.getAvatar(),
                entity.getGender(), entity.getUniversityId(), entity.getUniversityName(), entity.getEnrollYear()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // Slot i + 1 because SQLite bind indexes start at 1: values[0], the id, goes to
                // slot 1 for _id, and values[7] goes to slot 8 for ENROLL_YEAR.
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key sits in column offset, the first of the row's columns.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.getString(offset));
        entity.setToken(cursor.getString(offset + 1));
        entity.setUsername(cursor.getString(offset + 2));
        entity.setAvatar(cursor.getString(offset + 3));
        entity.setGender(cursor.getString(offset + 4));
        entity.setUniversityId(cursor.getString(offset + 5));
        entity.setUniversityName(cursor.getString(offset + 6));
        entity.setEnrollYear(cursor.getString(offset + 7));
    }

    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // The row id SQLite assigns is ignored; the key stays the entity's own id.
        return entity.getId();
    }

    @Override
    protected String getKey(User entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
