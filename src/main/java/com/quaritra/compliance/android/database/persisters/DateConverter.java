/*
 * Maps java.util.Date fields to and from LONG columns that hold milliseconds since the epoch, as
 * an ORMLite persister built on LongType. The private constructor stops other classes from
 * creating instances, so callers share the one instance returned by getSingleton.
 */
package com.quaritra.compliance.android.database.persisters;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.LongType;

import java.sql.SQLException;
import java.util.Date;

/**
 * Converts {@link java.util.Date} objects to unix timestamps
 */
public class DateConverter extends LongType {

    private static final DateConverter singleton = new DateConverter();

    private DateConverter() {
        super(SqlType.LONG, new Class[]{java.util.Date.class});
    }

    public static DateConverter getSingleton() {
        return singleton;
    }

    /**
     * Convert Date to Long type
     */
    @Override
    public Object javaToSqlArg(FieldType fieldType, Object obj) throws SQLException {
        // Values that are not Dates, such as null or an already converted Long, are passed through
        // unchanged.
        if (obj instanceof Date) {
            return ((Date) obj).getTime();
        }
        return obj;
    }

    /**
     * Convert Long to Date type
     */
    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        // Anything that is not a Long, null included, becomes null instead of raising an error.
        if (sqlArg instanceof Long) {
            return new Date((Long) sqlArg);
        }
        return null;
    }
}
