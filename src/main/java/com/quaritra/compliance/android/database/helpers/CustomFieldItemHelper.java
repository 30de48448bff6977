/*
 * Chooses which custom field items apply to an action, auditee, audit or finding, and stores item
 * values in a DataBundle under per-item keys. Every query filters on RegisterID, the owner kind
 * from CustomFieldOwner. Items are reached in one of three ways: by the AppliesForAll flag,
 * through a link table via the other helpers' singletons, or by parent custom field ids. The
 * link-based lookups first collect item ids into a set and return an empty list without querying
 * when no links exist.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionCustomField;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditeeCustomField;
import com.quaritra.compliance.android.database.entities.CustomField;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.entities.CustomFieldItemActionCategory;
import com.quaritra.compliance.android.database.entities.CustomFieldItemAuditQTemplate;
import com.quaritra.compliance.android.database.entities.CustomFieldItemAuditeeType;
import com.quaritra.compliance.android.database.entities.CustomFieldItemFindingCategory;
import com.quaritra.compliance.android.database.entities.FindingCustomField;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.utils.Commons;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomFieldItemHelper  extends CMOBaseDaoImpl<CustomFieldItem,Long>{

	private static CMOBaseDaoImpl instance;

	/**
	 * Synchronized lazy singleton. A failed construction throws IllegalStateException and keeps
	 * instance null, so the next call retries.
	 */
	public static synchronized CustomFieldItemHelper getInstance() {
		if (instance == null) {
			try {
				ConnectionSource cs = HelperFactory.getHelper().getConnectionSource();
				instance = new CustomFieldItemHelper(cs, CustomFieldItem.class);
			} catch (SQLException sqle) {
				throw new IllegalStateException("cannot create helper instance", sqle);
			}
		}
		return (CustomFieldItemHelper) instance;
	}

	/**
	 * Protected rather than private, unlike the sibling helpers, so a subclass can call it.
	 */
	protected CustomFieldItemHelper(ConnectionSource cs, Class<CustomFieldItem> clazz) throws SQLException {
		super(cs, clazz);
	}

	/**
	 * The key joins a fixed prefix with the item id; item 42 is stored under "CustomFieldItem42",
	 * so each item's value has its own slot in the bundle.
	 */
	public static void putCustomFieldValueToBundle(DataBundle bundle, CustomFieldItem item, String itemValue) {
		bundle.putObject("CustomFieldItem" + item.customFieldItemId, itemValue);
	}

	/**
	 * Reads back under the same per-item key, casting the stored object to String.
	 */
	public static String getCustomFieldValueFromBundle(DataBundle bundle, CustomFieldItem item) {
		return (String) bundle.getObject("CustomFieldItem" + item.customFieldItemId);
	}

	/**
	 * Finds the action items linked to a category in two steps: it reads the link rows for the
	 * category, then loads items whose ids are in that set and whose RegisterID is Action.
	 */
	public List<CustomFieldItem> getByActionCategory(long actionCategoryID){
		List<CustomFieldItemActionCategory> itemActionCategories = CustomFieldItemActionCategoryHelper.getInstance().getByActionCategory(actionCategoryID);
		// Returns early when there are no links, so the query below never receives an empty id
		// set.
		if(itemActionCategories == null || itemActionCategories.isEmpty())return new ArrayList<CustomFieldItem>();
		
		// A set removes duplicate item ids when several link rows point to the same item.
		Set<Long> customfieldItemIds = new HashSet<Long>();
		for(CustomFieldItemActionCategory category : itemActionCategories){
			customfieldItemIds.add(category.customFieldItemID);
		}
		
		// The next two statements add the owner filter, then combine it with the id filter using
		// AND.
		Where<CustomFieldItem, Long> where = this.queryBuilder().where();
		try {
			where = where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.Action.getId());
			where = where.and(where, where.in("CustomFieldItemID", customfieldItemIds));
			return where.query();
		} catch (SQLException e) {
			throw Commons.getISException(CustomFieldItem.class, e);
		}
	}
	
	/**
	 * Returns action items flagged AppliesForAll, which are separate from the category-specific
	 * items that getByActionCategory returns.
	 */
	public List<CustomFieldItem> getForAllActions(){
		Where<CustomFieldItem, Long> where = this.queryBuilder().where();
  		try {
  			where = where.eq("AppliesForAll", true);
			where = where.and(where, where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.Action.getId()));
			return where.query();
		}  catch(SQLException sqle){
			throw new IllegalStateException("cannot get CustomFieldItem for all action categories", sqle);
		}
  	}
	
	/**
	 * Auditee items flagged AppliesForAll, matched on the Auditee RegisterID.
	 */
	public List<CustomFieldItem> getForAllAuditees(){
  		Where<CustomFieldItem, Long> where = queryBuilder().where();
  		try {
  			where = where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.Auditee.getId());
			where = where.and(where, where.eq("AppliesForAll", true));
			return where.query();
		}  catch(SQLException sqle){
			throw new IllegalStateException("cannot get CFItems for auditees", sqle);
		}
  	}
	
	/**
	 * Links the given auditee types to items, then keeps only the auditee items in that id set
	 * that have AppliesForAll false. Items that apply to all auditees are therefore left out here
	 * and come from getForAllAuditees instead.
	 */
	public List<CustomFieldItem> getByAuditeeTypes(List<Long> auditeeTypes){
		List<CustomFieldItemAuditeeType> auditeeTypeItems = CustomFieldItemAuditeeTypeHelper.getInstance().getByAuditeeType(auditeeTypes);
		// An empty or null link list returns a new empty list, and no item query runs.
		if(auditeeTypeItems == null || auditeeTypeItems.isEmpty())return new ArrayList<CustomFieldItem>();
		
		Set<Long> customfieldItemIds = new HashSet<Long>();
		for(CustomFieldItemAuditeeType ccfit : auditeeTypeItems){
			customfieldItemIds.add(ccfit.customFieldItemID);
		}
		
		Where<CustomFieldItem, Long> where = this.queryBuilder().where();
		try {
			where = where.eq("AppliesForAll", false);
			where = where.and(where, where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.Auditee.getId()));
			where = where.and(where, where.in("CustomFieldItemID", customfieldItemIds));
			return where.query();
		} catch (SQLException e) {
			throw Commons.getISException(CustomFieldItem.class, e);
		}
	}
	
	/**
	 * Combines the audit items that apply to every template with those linked to this audit's
	 * template. It resolves the template by the audit's qTemplateId and then uses the template's
	 * uniqueTemplateId. The generic items come first in the list.
	 */
	public List<CustomFieldItem> getByAudit(Audit audit){
		QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(audit.qTemplateId);
		List<CustomFieldItem> result = getForAllQtemplates();
		result.addAll(getByUniqueQTemplateId(qTemplate.uniqueTemplateId));
		return result;
	}
	
	/**
	 * Gets the template links by their unique string id, collects the item ids into a set, and
	 * returns the items among them whose RegisterID is Audit.
	 */
	public List<CustomFieldItem> getByUniqueQTemplateId(String uniqueTemplateId){
		
		List<CustomFieldItemAuditQTemplate> result = CustomFieldItemAuditQTemplateHelper.getInstance().getByQtemplateId(uniqueTemplateId);
		if(result == null || result.isEmpty())return new ArrayList<CustomFieldItem>();
		
		Set<Long> customfieldItemIds = new HashSet<Long>();
		for(CustomFieldItemAuditQTemplate ccfitq : result){
			customfieldItemIds.add(ccfitq.customFieldItemID);
		}
		
		Where<CustomFieldItem, Long> where = this.queryBuilder().where();
		try {
			where = where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.Audit.getId());
			where = where.and(where, where.in("CustomFieldItemID", customfieldItemIds));
			return where.query();
		} catch (SQLException e) {
			throw Commons.getISException(CustomField.class, e);
		}
	}
	
	/**
	 * Audit items flagged AppliesForAll; getByAudit appends template-specific items to this list.
	 */
	public List<CustomFieldItem> getForAllQtemplates(){
		Where<CustomFieldItem, Long> where = this.queryBuilder().where();
  		try {
  			where = where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.Audit.getId());
			where = where.and(where, where.eq("AppliesForAll", true));
			return where.query();
		}  catch(SQLException sqle){
			throw new IllegalStateException("cannot get CustomFieldItem entries", sqle);
		}
  	}
	
	/**
	 * Follows the same pattern for findings: links for the category, then Finding-owned items
	 * whose ids are among the links. The method returns early when there are no links.
	 */
	public List<CustomFieldItem> getByFindingCategory(long findingCategoryId){
		
		List<CustomFieldItemFindingCategory> items = CustomFieldItemFindingCategoryHelper.getInstance().getByFindingCategory(findingCategoryId);
		if(items == null || items.isEmpty())return new ArrayList<CustomFieldItem>();
		
		Set<Long> customfieldItemIds = new HashSet<Long>();
		for(CustomFieldItemFindingCategory category : items){
			customfieldItemIds.add(category.customFieldItemID);
		}
		
		
		
		Where<CustomFieldItem, Long> where = this.queryBuilder().where();
		try {
			where = where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.Finding.getId());
			where = where.and(where, where.in("CustomFieldItemID", customfieldItemIds));
			return where.query();
		} catch (SQLException e) {
			throw Commons.getISException(CustomFieldItem.class, e);
		}	
	}
	
	/**
	 * Finding items flagged AppliesForAll, the general counterpart of getByFindingCategory.
	 */
	public List<CustomFieldItem> getForAllFindings(){
  		Where<CustomFieldItem, Long> where = this.queryBuilder().where();
  		try {
  			where = where.eq("RegisterID", CustomFieldItem.CustomFieldOwner.Finding.getId());
			where = where.and(where, where.eq("AppliesForAll", true));
			return where.query();
		}  catch(SQLException sqle){
			throw new IllegalStateException("cannot get findings custom field items", sqle);
		}
  	}

	/**
	 * Collects the parent custom field id from each finding custom field, keeping duplicates. It
	 * then loads the Finding items of those fields; null or empty input returns an empty list.
	 */
	public List<CustomFieldItem> getItemsForFindingByCustomFields(List<FindingCustomField> customFields) {
		if(customFields == null || customFields.isEmpty())return new ArrayList<CustomFieldItem>();
		
		List<Long> customFieldIds = new ArrayList<Long>();
		for (FindingCustomField f : customFields){
			customFieldIds.add(f.customFieldId);
		}
		
		return getItemsByCustomFieldsAndType(customFieldIds, CustomFieldItem.CustomFieldOwner.Finding.getId());
	}
	
	/**
	 * Same as the finding variant, but for auditee custom fields and the Auditee owner.
	 */
	public List<CustomFieldItem> getItemsForAuditeeByCustomFields(List<AuditeeCustomField> customFields) {
		if(customFields == null || customFields.isEmpty())return new ArrayList<CustomFieldItem>();
		
		List<Long> customFieldIds = new ArrayList<Long>();
		for (AuditeeCustomField f : customFields){
			customFieldIds.add(f.customFieldId);
		}
		
		return getItemsByCustomFieldsAndType(customFieldIds, CustomFieldItem.CustomFieldOwner.Auditee.getId());
	}
	
	/**
	 * Same as the finding variant, but for action custom fields and the Action owner.
	 */
	public List<CustomFieldItem> getItemsForActionByCustomFields(List<ActionCustomField> customFields) {
		if(customFields == null || customFields.isEmpty())return new ArrayList<CustomFieldItem>();
		
		List<Long> customFieldIds = new ArrayList<Long>();
		for (ActionCustomField f : customFields){
			customFieldIds.add(f.customFieldId);
		}
		
		return getItemsByCustomFieldsAndType(customFieldIds, CustomFieldItem.CustomFieldOwner.Action.getId());
	}
	
	/**
	 * Shared by the three methods above. It matches items by parent CustomFieldID with an IN
	 * clause, restricted to one RegisterID. Callers have already returned early on empty input.
	 */
	private List<CustomFieldItem> getItemsByCustomFieldsAndType(List<Long> customFieldIds, int registerId) {
		Where<CustomFieldItem, Long>  where = this.queryBuilder().where();
		try {
			where = where.eq("RegisterID", registerId);
			where = where.and(where, where.in("CustomFieldID", customFieldIds));
			return where.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get custom field items", e);
		}
	}
}
