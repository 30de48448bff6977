package com.quaritra.compliance.android.annotations;

import com.quaritra.compliance.android.interfaces.SyncUpSerializedName;
import com.quaritra.compliance.android.utils.Commons;
import com.google.common.base.Strings;
import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class Mapper {

    public static final String TAG = Mapper.class.getSimpleName();

    /**
     * Creates a map of the fields with the database fields names annotated to them
     *
     * @param cls the class with annotated fields
     * @return the map of the fields annotated with the DatabaseField annotation
     * @see DatabaseField
     */
    public static Map<String, Field> createFieldMap(Class<?> cls) {
        Field[] fields = Commons.getAnnotatedDeclaredFields(cls, DatabaseField.class, true);
        Map<String, Field> fieldsMap = new HashMap<String, Field>();
        for (Field f : fields) {
            // Generated ids are skipped and never appear in the map.
            if (Objects.requireNonNull(f.getAnnotation(DatabaseField.class)).generatedId()) {
                continue;
            }
            // Lets callers read and write private fields through the returned Field objects.
            f.setAccessible(true);
            String serializedName = null;
            if (f.isAnnotationPresent(SyncUpSerializedName.class)) {
                serializedName = Objects.requireNonNull(f.getAnnotation(SyncUpSerializedName.class)).value();
            }
            String columnName = Objects.requireNonNull(f.getAnnotation(DatabaseField.class)).columnName();
            if (Strings.isNullOrEmpty(serializedName) && Strings.isNullOrEmpty(columnName)) {
                // Only logged; the field is still added under an empty or null key.
                Timber.e("column name for field " + f.getName() + " of table " +
                            cls.getSimpleName() + " not specified");
            }
            // A non-null SyncUpSerializedName wins over the column name, even when empty. Fields
            // that share a key replace each other, and the last one wins.
            fieldsMap.put(serializedName != null ? serializedName : columnName, f);
        }
        return fieldsMap;
    }

    /**
     * Creates a map of the fields with determines whether the fields should not be empty
     *
     * @param annotatedFields list  of the annotated fields
     * @return map of pairs <Field, boolean> where the second means the value should be NOT NULL
     * @see Field
     */
    public static Map<Field, Boolean> createNotNullMap(Collection<Field> annotatedFields) {
        Map<Field, Boolean> fieldsMap = new HashMap<Field, Boolean>();
        for (Field f : annotatedFields) {
            fieldsMap.put(f, !Objects.requireNonNull(f.getAnnotation(DatabaseField.class)).canBeNull());
        }
        return fieldsMap;
    }
}
