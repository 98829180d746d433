/*
 * Data access for the city table in the database opened by CityDbHelper, kept as a lazily created
 * singleton. Writes run parameterized SQL on a writable database with write-ahead logging enabled,
 * then close the connection. Reads build CityInfo arrays from a raw query to which the caller's
 * where clause is appended.
 */
package com.elbezo.shareparking.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbezo.shareparking.model.CityInfo;

import java.util.List;

public class CityDao {
    private CityDbHelper dbHelper;
    private  Context context;
    /**
     * Created on the first getInstance call; later calls return it whatever context they pass, and
     * creation is not synchronized.
     */
    private static CityDao instance;

    private CityDao(Context context) {
        this.context = context;
        dbHelper = new CityDbHelper(context);
    }

    /**
     * 获取单例
     */
    public static CityDao getInstance(Context context) {
        if (instance == null) {
            instance = new CityDao(context);
        }
        return instance;
    }

    /**
     * 插入一条城市信息
     */
    public void insertCity(CityInfo cityInfo) {
        String sql = "insert into city" + "(id, level, parent_id, name)"
                + " values (?, ?, ?, ?)";
        // Every value, numbers included, is bound as a string to the ? placeholders in column-list
        // order.
        String[] args = new String[]{
                cityInfo.getId() + "",
                cityInfo.getLevel() + "",
                cityInfo.getParentId() + "",
                cityInfo.getName()
        };

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 开启预写日志，降低写操作阻塞
        db.enableWriteAheadLogging();

        db.execSQL(sql, args);

        // 关闭数据库连接
        dbHelper.close();
    }

    /**
     * 更新一条城市数据
     */
    public void updateCity(CityInfo cityInfo) {
        String sql = "update city set level=?, parent_id=?, name=? where id=?";
        Object[] args = new String[]{
                cityInfo.getLevel() + "",
                cityInfo.getParentId() + "",
                cityInfo.getName(),
                cityInfo.getId() + ""
        };

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 开启预写日志，降低写操作阻塞
        db.enableWriteAheadLogging();

        db.execSQL(sql, args);

        // 关闭数据库连接
        db.close();
    }

    /**
     * 删除一条城市数据
     */
    public void deleteCity(int cityId) {
        String sql = "delete from city where id=?";
        // The id is bound as an Integer to the single placeholder.
        Object[] args = new Integer[]{
                cityId
        };

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 开启预写日志，降低写操作阻塞
        db.enableWriteAheadLogging();

        db.execSQL(sql, args);

        // 关闭数据库连接
        db.close();
    }

    /**
     * 替换所有的城市数据
     */
    public void replaceAllCities(List<CityInfo> cityInfos) {
        // A null list leaves the table untouched, while an empty list clears it.
        if (cityInfos == null) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 开启预写日志，降低写操作阻塞
        db.enableWriteAheadLogging();

        // 先删除所有
        db.execSQL("delete from city");

        // 再插入
        for (CityInfo cityInfo : cityInfos) {
            // Each row is written by its own insertCity call, one insert statement per city.
            insertCity(cityInfo);
        }

        db.close();
    }

    /**
     * 查询所有的城市数据
     */
    public CityInfo[] queryAllCities() {
        // The single space yields select * from city with no condition.
        return queryCities(" ");
    }

    /**
     * 按附加的查询条件查询城市数据
     */
    public CityInfo[] queryCities(String whereClause) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // whereClause is appended verbatim, so it must be blank or a complete clause starting with
        // where.
        Cursor cursor = db.rawQuery("select * from city " + whereClause, null);
        // The array is sized from the row count. An empty result gives a zero-length array,
        // because the loop below does not run on an empty cursor.
        CityInfo[] cityInfos = new CityInfo[cursor.getCount()];

        cursor.moveToFirst();
        int index = 0;
        while (!cursor.isAfterLast()) {
            CityInfo cityInfo = new CityInfo();
            // Columns are read by position, assuming the table order is id, name, level,
            // parent_id; insertCity lists them in a different order.
            cityInfo.setId(cursor.getInt(0));
            cityInfo.setName(cursor.getString(1));
            cityInfo.setLevel(cursor.getInt(2));
            cityInfo.setParentId(cursor.getInt(3));
            cityInfos[index] = cityInfo;
            index++;
            cursor.moveToNext();
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();

        return cityInfos;
    }

    /**
     * 关闭数据库连接
     */
    public void close() {
        dbHelper.close();
    }
}
