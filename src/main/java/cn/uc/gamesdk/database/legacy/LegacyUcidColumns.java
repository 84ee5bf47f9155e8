/*
 * Column names of the old user table read by UcidMigration, plus _ID from BaseColumns.
 */
package cn.uc.gamesdk.database.legacy;

import android.provider.BaseColumns;

public final class LegacyUcidColumns implements BaseColumns {
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_LASTLOGIN = "lastlogin";
}
