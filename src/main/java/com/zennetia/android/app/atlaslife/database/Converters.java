package com.zennetia.android.app.atlaslife.database;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

// Stores a Date as its milliseconds since the epoch.
public class Converters {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
