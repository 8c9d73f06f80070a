/*
 * SQLiteOpenHelper for university.db at version 1; onCreate makes the university table the first
 * time the database is opened.
 */
package com.valnonor.haihai.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UniversitySqlite extends SQLiteOpenHelper{
	//建立存放学校列表的sqlite
	private static final String DB_NAME="university.db";
	private static final int version=1;
	/**
	 * The name and factory arguments are ignored: the file is always university.db with the
	 * default cursor factory.
	 */
	public UniversitySqlite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DB_NAME, null, version);
	}
	public UniversitySqlite(Context context){
		  this(context,DB_NAME,null,version);
	   }

	@Override
	public void onCreate(SQLiteDatabase db) {
		String SqlTable="create table university(id int(10)  , name varchar(30) ,  province varchar(20));";
		db.execSQL(SqlTable);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
