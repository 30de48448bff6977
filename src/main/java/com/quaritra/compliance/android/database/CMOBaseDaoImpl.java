/*
 * Extends ORMLite's BaseDaoImpl so that common CRUD calls throw an unchecked
 * IllegalStateException, with the SQLException as its cause, instead of the checked exception.
 * Constructors may register the DAO with the helper from HelperFactory. onDbConnectionClosed drops
 * a cached reference by nulling a static field named instance on the runtime subclass.
 */
package com.quaritra.compliance.android.database;

import com.quaritra.compliance.android.HelperFactory;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class CMOBaseDaoImpl<T, ID> extends BaseDaoImpl<T, ID> {

    /**
     * Registers only when the runtime class's simple name differs from CMOBaseDaoImpl, so
     * subclasses register and direct instances do not; a subclass with the same simple name in
     * another package is also skipped.
     */
    public CMOBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
        if(!getClass().getSimpleName().equals(CMOBaseDaoImpl.class.getSimpleName()))
            HelperFactory.getHelper().registerInstantiatedHelper(this);
    }

    /**
     * Lets the caller choose registration directly, bypassing the name check.
     */
    public CMOBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass, boolean registerInLog) throws SQLException {
        super(connectionSource, dataClass);
        if(registerInLog)
            HelperFactory.getHelper().registerInstantiatedHelper(this);
    }

    public void onDbConnectionClosed() {
        try {
            // getDeclaredField searches only the runtime class, not its superclasses, so a
            // subclass without its own instance field just prints NoSuchFieldException; set(null,
            // null) works only when that field is static.
            Field f = getClass().getDeclaredField("instance");
            f.setAccessible(true);      // suppress Java language access
            f.set(null, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public T queryForId(ID id){
        try {
            return super.queryForId(id);
        } catch (SQLException e) {
            throw new IllegalStateException("can't get by id", e);
        }
    }

    @Override
    public List<T> queryForAll(){
        try {
            return super.queryForAll();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get all entities", e);
        }
    }

    @Override
    public int update(T data){
        try {
            return super.update(data);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot update entry", e);
        }
    }

    @Override
    public int create(T data){
        try {
            return super.create(data);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot create entry", e);
        }
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(T data){
        try {
            return super.createOrUpdate(data);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot createOrUpdate entry", e);
        }
    }

    public void createOrUpdateDatas(List<T> datas){
        // Each element goes through createOrUpdate, so a failure throws IllegalStateException
        // midway and leaves earlier elements written unless the caller wraps this in a
        // transaction.
        for(T d : datas)
            createOrUpdate(d);
    }

    public void createDatas(T[] datas){
        // Uses createOrUpdate as well, not create: ORMLite updates a row whose id already exists
        // and creates it otherwise.
        for(T d : datas)
            createOrUpdate(d);
    }

    @Override
    public int delete(T entry){
        try {
            return super.delete(entry);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete entry", e);
        }
    }

    @Override
    public int delete(Collection<T> entries){
        try {
            return super.delete(entries);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete entries", e);
        }
    }


    @Override
    public int deleteById(ID id){
        try {
            return super.deleteById(id);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete", e);
        }
    }

    @Override
    public boolean idExists(ID id){
        try {
            return super.idExists(id);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get info about id", e);
        }
    }
}
