/*
 * Looks up CustomField rows through one shared DAO and moves maps of them in and out of a
 * DataBundle. getInstance builds the DAO on first use from the connection source that
 * HelperFactory provides. Rows can be found by the CustomFieldID column or by the id a
 * CustomFieldItem carries. The two bundle methods use the same fixed key, so a map is read back
 * under the key it was stored with.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CustomField;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Map;

public class CustomFieldHelper extends CMOBaseDaoImpl<CustomField,Long> {

	/**
	 * Held as the base type and cast back in getInstance; it stays null until a construction
	 * succeeds.
	 */
	private static CMOBaseDaoImpl instance;
	private CustomFieldHelper(ConnectionSource cs, Class<CustomField> clazz) throws SQLException {
		super(cs, clazz);
	}

	/**
	 * Synchronized so that concurrent first calls build only one DAO. If construction throws, the
	 * SQLException is wrapped in an IllegalStateException and instance stays null, so the next
	 * call tries again.
	 */
	public static synchronized CustomFieldHelper getInstance(){
		if(instance == null){
			try {
				ConnectionSource cs = HelperFactory.getHelper().getConnectionSource();
				instance = new CustomFieldHelper(cs,  CustomField.class);
			}
			catch(SQLException sqle){
				throw new IllegalStateException("cannot create helper instance", sqle);
			}
		}
		return (CustomFieldHelper) instance;
	}
	
	public static void putMapToBundle(DataBundle bundle, Map<String, CustomField> map){
    	bundle.putMap("CustomField", map);
    }
	
	@SuppressWarnings("unchecked")
	public static Map<String, CustomField> getMapFromBundle(DataBundle bundle){
		// The cast is unchecked, so a value stored under "CustomField" that is not a map of
		// CustomField fails only when its entries are used.
		return (Map<String, CustomField>) bundle.getMap("CustomField");
	}
	
	/**
	 * Returns the first row whose CustomFieldID column equals the id, or null when no row matches.
	 * A query failure is printed and also yields null, so callers cannot tell a missing row from a
	 * failed query.
	 */
	public CustomField getCustomField(long customFieldID) {
		try {
			return this.queryBuilder().where().eq("CustomFieldID", customFieldID).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public CustomField getByCustomFieldItem(CustomFieldItem item){
		// Looks the row up by primary key, using the customFieldId that the item stores.
		return queryForId(item.customFieldId);
	}	
}
