/*
 * Lists the ORMLite table classes and, when run as a standalone Java program, writes the table
 * config file that DatabaseHelper loads from res/raw. The same list drives table creation.
 */
package com.welvitix.slickwatchface.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtils extends OrmLiteConfigUtil {

    public static final Class<?>[] classes = new Class[] {
            StoredImage.class, StoredTheme.class
    };

    public static String getTableName(Class<?> clazz) {
        return DatabaseTableConfig.extractTableName(clazz);
    }

    public static void main(String[] args) throws IOException {
        try {
            // The path is relative, so it resolves against the working directory, which must be
            // the folder containing src.
            writeConfigFile(new File("src/main/res/raw/ormlite_config.txt"), classes);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
