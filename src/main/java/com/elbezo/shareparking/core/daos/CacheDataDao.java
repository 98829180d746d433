/*
 * Keeps server replies in the local cache_data_tab table, keyed by command and key, with the value
 * encrypted and the write time stored as a millisecond string. The readers fetch the first
 * matching row and accept it only while it is fresh, within 30 minutes for getDataToHalfHour or as
 * TimeUtils.isValidTime judges for getDataToCurrentDay, then decrypt it. The two updateOrInsert
 * methods use those readers to choose between rewriting a live row and deleting the pair before
 * inserting a fresh one. Access goes through SpsDatabaseManager, with openDatabase at the start of
 * each operation and closeDatabase on its normal path.
 */
package com.elbezo.shareparking.core.daos;

import static com.elbezo.shareparking.utils.LogUtils.LOGD;
import static com.elbezo.shareparking.utils.LogUtils.LOGI;
import static com.elbezo.shareparking.utils.LogUtils.makeLogTag;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbezo.shareparking.persistance.SpsDatabaseManager;
import com.elbezo.shareparking.util.TimeUtils;
import com.server.kingpoint.KeySetUtil;

public class CacheDataDao extends BaseDao {

    /**
     * Besides logging, this string is the key createKey encrypts with and the readers decrypt
     * with, so changing it leaves rows already stored unreadable.
     */
    private static final String TAG = makeLogTag(UserInfoBeanDao.class);
    public static final String MY_DATA = "1010100";

    private static CacheDataDao single = null;

    /**
     * Lazily creates the single instance; the private constructor forces callers through here.
     */
    public static CacheDataDao getInstance() {
        if (single == null) {
            single = new CacheDataDao();
        }
        return single;
    }

    private CacheDataDao() {
    }

    /**
     * 获取半小时内缓存的数据，没有时返回null
     */
    public String getDataToHalfHour(String command, String key) {
        LOGI(TAG, "getDataToHalfHour:key:" + key);
        // Taken before the query and compared against the stored time column.
        long currentTime = System.currentTimeMillis();
        SQLiteDatabase database = SpsDatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // Filters on both command and key; only the first matching row is read.
            cursor = database.query("cache_data_tab", new String[] {"value", "time"}, "command=? and key=?", new String[] {command,
                    key}, null, null, null);
            String value = null;
            if (cursor.moveToNext()) {
                // 有缓存时
                // 比较时间
                String time = cursor.getString(cursor.getColumnIndex("time"));
                long intTime = Long.parseLong(time);
                // 30 minutes is 1,800,000 ms; with a stored time of 1,000,000 and a current time
                // of 2,500,000 the gap is 1,500,000, so the row counts as fresh. Math.abs also
                // accepts a stored time up to 30 minutes ahead.
                if (Math.abs(currentTime - intTime) < 1000 * 60 * 30) { // 时间配置：当前时间和缓存时间不大于半小时，采用cache里的数据
                    value = cursor.getString(cursor.getColumnIndex("value"));
                }
                // Decrypts with TAG, the key createKey used; a stale row reaches this call with
                // value still null.
                String returnStr = KeySetUtil.decrypt(TAG, value);
                cursor.close();
                LOGD(TAG, returnStr);
                SpsDatabaseManager.getInstance().closeDatabase();
                LOGI(TAG, "getDataToHalfHour:return:" + returnStr);
                return returnStr;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * 获取当天有效的缓存数据，没有时返回null
     */
    public String getDataToCurrentDay(String command, String key) {
        LOGI(TAG, "getDataToCurrentDay:" + key);
        SQLiteDatabase database = SpsDatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("cache_data_tab", new String[] {"value", "time"}, "command=? and key=?", new String[] {command,
                    key}, null, null, null);
            String value = null;
            if (cursor.moveToNext()) {
                // 有缓存时
                // 比较时间
                String time = cursor.getString(cursor.getColumnIndex("time"));
                long intTime = Long.parseLong(time);
                if (TimeUtils.isValidTime(intTime)) {
                    value = cursor.getString(cursor.getColumnIndex("value"));
                }
                String returnStr = KeySetUtil.decrypt(TAG, value);
                cursor.close();
                LOGD(TAG, returnStr);
                SpsDatabaseManager.getInstance().closeDatabase();
                return returnStr;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /**
     * Deletes every row whose number differs from the argument, keeping only that number's rows;
     * under SQL rules a row with a NULL number is not matched by <> and stays.
     */
    public boolean delAll(String number) {
        boolean result = true;
        SQLiteDatabase database = SpsDatabaseManager.getInstance().openDatabase();
        try {
            // Any exception from here on makes the method return false.
            database.beginTransaction();
            database.delete("cache_data_tab", "number<>?", new String[] {String.valueOf(number)});
            database.setTransactionSuccessful();
            database.endTransaction();
            SpsDatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Empties the whole table regardless of number, command or key.
     */
    public boolean delAll() {
        boolean result = true;
        SQLiteDatabase database = SpsDatabaseManager.getInstance().openDatabase();
        try {
            database.beginTransaction();
            database.delete("cache_data_tab", null, null);
            database.setTransactionSuccessful();
            database.endTransaction();
            SpsDatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Removes every row for this key and command pair, whatever its number.
     */
    public boolean del(String command, String key) {
        LOGI(TAG, "del:" + key);
        boolean result = true;
        SQLiteDatabase database = SpsDatabaseManager.getInstance().openDatabase();
        try {
            database.beginTransaction();
            database.delete("cache_data_tab", "key=? and command=?", new String[] {key, command});
            database.setTransactionSuccessful();
            database.endTransaction();
            SpsDatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 插入
     */
    private boolean insert(String number, String command, String key, String value, String time) {
        LOGI(TAG, "-------insert------\n number:" + number + "--command:" + command + "--time:"
                + time + "\n key:" + key);
        boolean result = true;
        String encrypt = createKey(value);
        SQLiteDatabase database = SpsDatabaseManager.getInstance().openDatabase();
        
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("command", command);
            values.put("key", key);
            values.put("value", encrypt);
            values.put("time", time);
            values.put("number", number);
            database.insert("cache_data_tab", null, values);
            database.setTransactionSuccessful();
            database.endTransaction();
            SpsDatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 修改
     */
    private boolean update(String number, String command, String key, String value, String time) {
        LOGI(TAG, "-------update------\n number:" + number + "--command:" + command + "--time:"
                + time + "\n key:" + key);
        boolean result = true;
        SQLiteDatabase database = SpsDatabaseManager.getInstance().openDatabase();
        String encrypt = createKey(value);
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", encrypt);
            values.put("time", time);
            values.put("number", number);
            database.updateWithOnConflict("cache_data_tab", values, "key=? and number=? and command=?",
                    new String[] {key, number, command}, SQLiteDatabase.CONFLICT_NONE);
            database.setTransactionSuccessful();
            database.endTransaction();
            SpsDatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    // 缓存半小时
    public void updateOrInsertOfHalfHour(String number, String command, String key, String value) {
        long currentTime = System.currentTimeMillis();
        // An expired entry also reads as null, so it takes the insert path, and the stale row is
        // removed first.
        if (getDataToHalfHour(command, key) == null) {// 查询数据库中是否有相同key的数据
            del(command, key);
            insert(number, command, key, value, currentTime + "");// 没有时进行插入操作
        } else {
            update(number, command, key, value, currentTime + "");// 有时进行修改操作
        }
    }

    // 缓存到当天
    public void updateOrInsertOfCurrentsDay(String number, String command, String key, String value) {
        long currentTime = System.currentTimeMillis();
        if (getDataToCurrentDay(command, key) == null) {// 查询数据库中是否有相同key的数据
            del(command, key);
            insert(number, command, key, value, currentTime + "");// 没有时进行插入操作
        } else {
            update(number, command, key, value, currentTime + "");// 有时进行修改操作
        }
    }

    // 加密算法
    public String createKey(String data) {
        return KeySetUtil.encrypt(TAG, data);
    }

    /**
     * Nothing is ever queued on the network here, so there is nothing to cancel.
     */
    @Override
    public void cancel() {
        // DO NOTHING.
    }

}
