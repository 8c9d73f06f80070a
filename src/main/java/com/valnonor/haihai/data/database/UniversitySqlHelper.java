/*
 * Caches the university list in the local university table: write inserts one row per university
 * with its province name, universityExist reports whether any row is stored, getProvinces lists
 * the distinct province names, and getUniversitiesOfProvince returns the universities of one
 * province.
 */
package com.valnonor.haihai.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valnonor.haihai.data.UniversitiesOfProvince;
import com.valnonor.haihai.data.University;
import com.valnonor.haihai.data.UniversityAggregation;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method opens its own UniversitySqlite and closes it when done. The university table is
 * created when university.db is first opened.
 */
public class UniversitySqlHelper {
	/*sqlite3 操作类，用于大学列表的本地缓存*/
	private Context context=null;
	public UniversitySqlHelper(Context context) {
		this.context=context;
	}
	public List<String>  getProvinces(){
		UniversitySqlite mSQLite=new UniversitySqlite(context);
		SQLiteDatabase db=mSQLite.getWritableDatabase();
		List<String> list=new ArrayList<String>();
		Cursor cursor=db.rawQuery("select distinct province from university", null);
		int num= cursor.getCount();
		// No rows gives null rather than an empty list, so callers must check for null.
		if(num==0) list=null;
		else{
		//movetofirst定位第一条记录，然后就可以来读取了
		cursor.moveToFirst();							
		do{
			//在数据中取出数据
			list.add(cursor.getString(0));
			
		}while(cursor.moveToNext());
		}
		cursor.close();
		mSQLite.close();
		return list;
	}
	public  List<University>  getUniversitiesOfProvince(String strProv){
		List<University> list=new ArrayList<University>();
		UniversitySqlite mSQLite=new UniversitySqlite(context);
		SQLiteDatabase db=mSQLite.getWritableDatabase();
		// The province is bound as a query argument; select * returns columns in table order, so
		// index 0 is id and index 1 is name, and the province column is not copied into the
		// University.
		Cursor cursor=db.rawQuery("select * from university where province=?", new String[]{strProv});
		int num= cursor.getCount();
		if(num==0){
			list=null;
		}
		else{
			//movetofirst定位第一条记录，然后就可以来读取了
			cursor.moveToFirst();							
			do{
				University univ=new University();
			univ.setId(cursor.getInt(0));
			univ.setName(cursor.getString(1));
			list.add(univ);
			}while(cursor.moveToNext());
		}
		cursor.close();
		mSQLite.close();
		return list;
	}
	
	/**
	 * Fetches every row only to count them; the result is true once at least one university is
	 * stored.
	 */
	public boolean universityExist(){
		UniversitySqlite mSQLite=new UniversitySqlite(context);
		 SQLiteDatabase db=mSQLite.getWritableDatabase();
		 Cursor cursor=db.rawQuery("select * from  university", null);
		 int num= cursor.getCount();
		 Log.i("sqlite", "University Exist:"+num);
		 cursor.close();
		 mSQLite.close();
		 boolean flag;
		 if (num==0) flag=false;
		 else flag=true;
		 return flag;
	}
	 /**
	  * Each call appends rows; the table has no key, so writing the same list twice stores each
	  * university twice. The rows are inserted one by one outside any transaction.
	  */
	 public void write(List<UniversitiesOfProvince> univOfProv){
		 UniversitySqlite mSQLite=new UniversitySqlite(context);
		 SQLiteDatabase db=mSQLite.getWritableDatabase();
		 for (UniversitiesOfProvince uop:univOfProv){
			 for(UniversityAggregation univAggre:uop.getUnivAggregations() ){
				 String commend="insert into university (id,name,province) values(?,?,?);";
			    db.execSQL(commend, new Object[]{univAggre.getUniversity().getId(),
			    		univAggre.getUniversity().getName(), uop.getProvince().getName()});
			 }
		 }
		 mSQLite.close();
		 
	 }
}
