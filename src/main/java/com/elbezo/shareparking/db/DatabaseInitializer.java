/*
 * Installs the bundled city database by copying the asset with the same name into the app's
 * database directory, replacing any existing file on every call. The copy streams through a 1 KB
 * buffer. An IOException is only printed, which leaves whatever was written so far.
 */
package com.elbezo.shareparking.db;

import android.content.Context;

import com.elbezo.shareparking.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 数据库初始化
 */
public class DatabaseInitializer {

    /**
     * 复制数据库
     */
    public static void copyDatabase(Context context) {
        CityDbHelper helper = new CityDbHelper(context);
        String name = helper.getDatabaseName();
        File file = context.getDatabasePath(name);
        // The target is the directory holding CityDbHelper's database file, and the asset keeps
        // the database's file name.
        String filePath = file.getParentFile().getAbsolutePath();
        LogUtils.log("filePath:" + filePath);
        copyAssetFile(context, filePath, name);
    }

    // 用 assets 中的同名文件覆盖目标文件
    public static void copyAssetFile(Context context, String destPath, String name) {
        File desFile = new File(destPath, name);
        if(desFile.exists()) {
            desFile.delete();
        }

        File file = new File(destPath, name);
        // Reached only if the delete above did not remove the file; the existing file is then kept
        // and nothing is copied.
        if (file.exists()) {
            return;
        }

        // Creates the database directory in case it does not exist yet.
        file.getParentFile().mkdirs();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            InputStream input = context.getAssets().open(name);
            int len = 0;
            while ((len = input.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
