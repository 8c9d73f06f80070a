/*
 * greenDAO DAO for University entities with a Long key, plus static SQL to create and drop the
 * UNIVERSITY table and Property descriptors for its three columns.
 */
package com.valnonor.haihai.data.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valnonor.haihai.data.University;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UniversityDao extends AbstractDao<University, Long>{

	public UniversityDao(DaoConfig config) {
		super(config);
	}

	
	public UniversityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
	
	public static final String TABLENAME = "UNIVERSITY";
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'UNIVERSITY' (" + //
                "'ID' INT PRIMARY KEY ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'PROVINCE' TEXT NOT NULL" + // 2: province
                ");");
    }
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UNIVERSITY'";
        db.execSQL(sql);
    }
	@Override
	protected void bindValues(SQLiteStatement stmt, University entity) {
		// Clearing first matters because the statement is reused: a null id is left unbound, which
		// SQLite treats as NULL, rather than keeping the previous row's value.
		stmt.clearBindings();
		 
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        stmt.bindString(2, name);
	}

	@Override
	protected Long getKey(University entity) {
		return null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return false;
	}

	@Override
	public University readEntity(Cursor cursor, int offset) {
		return null;
	}

	@Override
	public void readEntity(Cursor cursor, University entity, int offset) {

	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return null;
	}

	@Override
	protected Long updateKeyAfterInsert(University entity, long rowId) {
		return null;
	}

	/**
	 * Ordinals 0 to 2 and the column names match the column order in createTable, and Id is marked
	 * as the primary key.
	 */
	public static class Properties {
        public final static Property Id = new Property(0, Integer.class, "id",true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		public final static Property Province = new Property(2, String.class, "province", false, "PROVINCE");
    }

}
