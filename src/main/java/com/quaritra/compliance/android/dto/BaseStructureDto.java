/*
 * Saves a whole DTO graph into the local database by reflection. saveInDb builds a DAO for the
 * Audit entity only to run one batch task, and inside it walks the concrete subclass's declared
 * fields. Each non-static, non-null field gets a DAO for its own entity class. Array fields are
 * written in bulk and single objects are created or updated. Any SQL or access failure surfaces as
 * an IllegalStateException naming the entity class.
 */
package com.quaritra.compliance.android.dto;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class BaseStructureDto {

    public void saveInDb() {
        try {
            CMOBaseDaoImpl<Audit, String> dao;
            // The Audit DAO is only the vehicle for callBatchTasks, whatever the subclass holds;
            // the field writes below use their own DAOs.
            dao = new CMOBaseDaoImpl(
                    HelperFactory.getHelper().getConnectionSource(), Audit.class);
            dao.callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    saveInSingleTransaction();
                    return null;
                }
            });
        } catch (SQLException e) {
            // Only SQLException from the batch call is wrapped here; IllegalStateException thrown
            // inside the callable is a runtime exception and propagates as is.
            throw new IllegalStateException("cannot save dto to db", e);
        }
    }

    // Stores every non-static field: arrays in bulk, single entities via createOrUpdate.
    private void saveInSingleTransaction() {
        Class<?> currentClass;
        CMOBaseDaoImpl dao;
        // getClass() is the runtime subclass, and getDeclaredFields returns only fields declared
        // on that class, so fields inherited from intermediate classes are never saved.
        Field[] declaredFields = getClass().getDeclaredFields();
        List<Field> dbEntities = new ArrayList<>();
        for (Field field : declaredFields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                // No setAccessible call is made, so the collected fields must be public; a private
                // one throws IllegalAccessException in field.get, which becomes
                // IllegalStateException.
                dbEntities.add(field);
            }
        }

        // The save order follows getDeclaredFields, which Java does not guarantee to match source
        // order.
        for (Field field : dbEntities) {
            currentClass = field.getType();
            try {
                if (currentClass.isArray()) {
                    // A null field, such as a JSON section missing from the response, is skipped
                    // rather than saved as empty.
                    if (field.get(this) == null) {
                        continue;
                    }
                    // The element type picks the DAO's entity class; for example, an AuditAnswer[]
                    // field gets a DAO for AuditAnswer.
                    currentClass = field.getType().getComponentType();
                    dao = new CMOBaseDaoImpl(
                            HelperFactory.getHelper().getConnectionSource(), currentClass);
                    // The Object[] cast works only for arrays of reference types; a primitive
                    // array field such as int[] would throw ClassCastException.
                    dao.createDatas((Object[]) field.getType().cast(field.get(this)));
                } else {
                    if (field.get(this) == null) {
                        continue;
                    }
                    dao = new CMOBaseDaoImpl(
                            HelperFactory.getHelper().getConnectionSource(), currentClass);
                    dao.createOrUpdate(field.get(this));
                }
            } catch (SQLException | IllegalAccessException e) {
                // For array fields currentClass is the element type at this point, so the message
                // names the entity, not the array type.
                throw new IllegalStateException("cannot save dto to db. \nClass: "
                        + currentClass.getSimpleName() + " \n", e);
            }
        }
    }
}
