/*
 * Opens the writable snoredata.db database, version 1, through DataBaseHelper at construction, and
 * keeps that one connection for all later calls until closeDB. saveData inserts one time-value row
 * into the snore table. getData runs a caller-supplied query and reads each row's columns 0, 1 and
 * 2 as _id, time and value.
 */
package com.example.user.wave.Helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHelper {
    private SQLiteDatabase database;
    private DataBaseHelper helper;
    private Context context;
    private String DATABASENAME="snoredata.db";
    public DataHelper(Context context){
        this.context=context;
        helper=new DataBaseHelper(context,DATABASENAME,null,1);
        database=helper.getWritableDatabase();
    }
    public void saveData(long time, double value){
        String sql="insert into snore(time,value) values('"+time+"','"+value+"')";
        database.execSQL(sql);
    }
    /**
     * The query must select columns in the order id, time, value; an empty result gives an empty
     * list.
     */
    public List getData(String sql){
        List<Map<String, Object>> list = new ArrayList<>();
        Cursor c = database.rawQuery(sql, null);
        while (c.moveToNext()) {
            Map<String, Object> map=new HashMap<>();
            map.put("_id", c.getInt(0));
            map.put("time",c.getLong(1));
            map.put("value", c.getDouble(2));
            list.add(map);
        }
        c.close();
        return list;
    }
    /**
     * The connection is not reopened, so saveData and getData on this instance fail after this
     * call.
     */
    public void closeDB(){
        database.close();
    }
}
