/*
 * Applies custom field rules for actions and audits: which items are mandatory for the logged-in
 * user, whether mandatory values are answered, and moving values between a DataBundle and stored
 * custom field rows. An item counts as mandatory only if it has the mandatory option and the
 * user's specific roles allow editing it; both validation and title marking build on that. For
 * actions, saveCustomFields replaces every stored row with rows built from the form views, and
 * fillCustomFields does the reverse, putting stored values into the bundle. Audit values are
 * created or updated by getAuditCustomFields.
 */
package com.quaritra.compliance.android.services;

import android.graphics.Color;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionCustomField;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditCustomField;
import com.quaritra.compliance.android.database.entities.CustomField;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.entities.CustomFieldItemEditByRole;
import com.quaritra.compliance.android.database.entities.CustomFieldItemOption;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.CustomFieldItemEditByRoleHelper;
import com.quaritra.compliance.android.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.android.database.helpers.CustomFieldItemOptionHelper;
import com.quaritra.compliance.android.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.android.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class CustomFieldService {

	public static final String TAG = CustomFieldService.class.getSimpleName();

	/**
	 * Orders items by ascending seq; items with equal seq compare as 0, so a stable sort keeps
	 * their existing order.
	 */
	public static Comparator<CustomFieldItem> customFieldItemComparator = new Comparator<CustomFieldItem>() {

		@Override
		public int compare(CustomFieldItem item1, CustomFieldItem item2) {
			if (item1.seq < item2.seq) {
				return -1;
			} else if (item1.seq > item2.seq) {
				return 1;
			} else {
				return 0;
			}
		}
	};

	public static boolean isCustomFieldMandatory(CustomFieldItem customFieldItem) {
		boolean isMandatory = CustomFieldItemOptionHelper.getInstance()
				.getByCustomFieldItemAndOption(customFieldItem, CustomFieldItemOption.MANDATORY_OPTION);

		// case: mandatory but not editable by current user
		if (isMandatory && !isCFIEditableByRole(customFieldItem)) {
			isMandatory = false;
		}

		return isMandatory;
	}

	/**
	 * Returns false at the first mandatory view whose value in the bundle is unanswered, and true
	 * only when every view passes.
	 */
	public static boolean isMandatoryCustomFieldsAnswered(CustomFieldsInflater customFieldInflater,
			DataBundle customFieldDataBundle) {
		for (CustomFieldView customFieldView : customFieldInflater.getCustomFieldsViews()) {

			CustomFieldItem customFieldItem = customFieldView.getCustomFieldItem();
			CustomField customField = customFieldView.getCustomField();
			String cfiValue = CustomFieldItemHelper.getCustomFieldValueFromBundle(customFieldDataBundle, customFieldItem);
			boolean cfiEmpty = Strings.isNullOrEmpty(cfiValue);

			if (isCustomFieldMandatory(customFieldItem) && cfiEmpty) {
				return false;
			}
			// For customFieldType 6, a value of two characters or fewer also counts as unanswered,
			// e.g. "ab" fails and "abc" passes. cfiValue is non-null here, because an empty
			// mandatory value has already returned false above.
			if (isCustomFieldMandatory(customFieldItem) && customField.customFieldType == 6
					&& cfiValue.length() <= 2) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isCFIEditableByRole(CustomFieldItem customFieldItem) {
		return isCFIEditableByRole(customFieldItem.customFieldItemId);
	}

	public static boolean isCFIEditableByRole(long customFieldItemId) {
		List<CustomFieldItemEditByRole> rolesForCFI = CustomFieldItemEditByRoleHelper.getInstance().getForCFItem (customFieldItemId);
		// An item with no role restriction rows is editable by every user.
		if (rolesForCFI.isEmpty()) {
			// nothing means editable by all
			return true;
		}
		
		// The user's roles are keyed by specific role id; the item is editable as soon as any one
		// of its restricting role ids is among them.
		Map<Long, SpecificRole> userRoles = CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles();
		for (CustomFieldItemEditByRole cfiebr : rolesForCFI) {
			if (userRoles.containsKey(cfiebr.specificRoleID)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For each of the audit's items with a non-empty value in the bundle, updates the stored row
	 * for that custom field id or creates one, and returns those rows. Items with empty values are
	 * skipped, and any stored row for them is left unchanged.
	 */
	public static List<AuditCustomField> getAuditCustomFields(DataBundle prefilledDataBundle) {
		Audit audit = AuditHelper.getObjectFromBundle(prefilledDataBundle);

		List<AuditCustomField> auditCustomFields = AuditCustomFieldHelper.getInstance().selectByAuditId(
				AuditHelper.getObjectFromBundle(prefilledDataBundle).auditId);
		// Keyed by customFieldId; if several stored rows share an id, the last one read is the one
		// updated.
		Map<Long, AuditCustomField> oldCfs = new HashMap<Long, AuditCustomField>();
		for (AuditCustomField audcf : auditCustomFields) {
			oldCfs.put(audcf.customFieldId, audcf);
		}
		List<CustomFieldItem> customFieldItems = CustomFieldItemHelper.getInstance().getByAudit(
				AuditHelper.getObjectFromBundle(prefilledDataBundle));
		List<AuditCustomField> auditCustomFieldsToReturn = new ArrayList<AuditCustomField>();
		for (CustomFieldItem cfi : customFieldItems) {
			String cfiValue = CustomFieldItemHelper.getCustomFieldValueFromBundle(prefilledDataBundle, cfi);
			if (!Strings.isNullOrEmpty(cfiValue)) {
				AuditCustomField newCf;
				if (oldCfs.containsKey(cfi.customFieldId)) {
					newCf = oldCfs.get(cfi.customFieldId);
					newCf.auditCustomFieldValue = cfiValue;
					AuditCustomFieldHelper.getInstance().update(newCf);
				} else {
					newCf = new AuditCustomField(audit.auditId, cfi.customFieldId, cfiValue);
					AuditCustomFieldHelper.getInstance().create(newCf);
				}
				auditCustomFieldsToReturn.add(newCf);
			}
		}
		return auditCustomFieldsToReturn;
		
	}

	/**
	 * Only mandatory views are recoloured: red when empty (or two characters or fewer for type 6),
	 * the highlighted text colour otherwise. Non-mandatory titles keep whatever colour they had.
	 */
	public static void markEmptyMandatoryCustomFields(List<CustomFieldView> customFieldViews, DataBundle customFieldDataBundle) {
		for (CustomFieldView customFieldView : customFieldViews) {
			if (isCustomFieldMandatory(customFieldView.getCustomFieldItem())) {
				boolean cfiEmpty = Strings.isNullOrEmpty(CustomFieldItemHelper
						.getCustomFieldValueFromBundle(customFieldDataBundle, customFieldView.getCustomFieldItem()));
				if (customFieldView.getCustomField().customFieldType == 6) {
					String cfiValue = CustomFieldItemHelper.getCustomFieldValueFromBundle(customFieldDataBundle,
							customFieldView.getCustomFieldItem());
					cfiEmpty = Strings.isNullOrEmpty(cfiValue) || cfiValue.length() <= 2;
				}
				if (cfiEmpty) {
					customFieldView.setTitleColor(Color.RED);
				} else {
					customFieldView.setTitleColor(CmoApplication.getInstance().getBaseContext().getResources()
							.getColor(R.color.text_highlighted));
				}
			}
		}
	}

	/**
	 * Builds one row per view, including views whose value is empty. A field that already has a
	 * stored row for this action reuses that row and its id, and a new one gets a random UUID.
	 * Every row gets the same modification time.
	 */
	public static List<ActionCustomField> prepareCustomFieldsToSave(CustomFieldsInflater customFieldInflater, Action action,
			DataBundle customFieldDataBundle) {
		if (customFieldInflater == null) {
			throw new NullPointerException("customFieldInflater");
		}
		Date currentDate = new Date();
		List<CustomFieldView> customFieldViews = customFieldInflater.getCustomFieldsViews();
		if (customFieldViews == null || customFieldViews.isEmpty()) {
			return new ArrayList<ActionCustomField>();
		}

		List<ActionCustomField> modifiedCustomFields = new ArrayList<ActionCustomField>();

		for (CustomFieldView customFieldView : customFieldInflater.getCustomFieldsViews()) {

			CustomField customField = customFieldView.getCustomField();
			ActionCustomField modifiedCustomField = ActionCustomFieldHelper.getInstance().getByTmplIdAndAction(
					customField.customFieldId, action.actionId);
			if (modifiedCustomField == null) {
				modifiedCustomField = new ActionCustomField();
				modifiedCustomField.customFieldId = customField.customFieldId;
				modifiedCustomField.actionId = action.actionId;
				modifiedCustomField.actionCustomFieldId = UUID.randomUUID().toString();
			}
			modifiedCustomField.modifiedDateTime = currentDate;
			modifiedCustomField.actionCustomFieldValue = CustomFieldItemHelper.getCustomFieldValueFromBundle(
					customFieldDataBundle, customFieldView.getCustomFieldItem());
			modifiedCustomFields.add(modifiedCustomField);
		}

		return modifiedCustomFields;
	}

	public static List<CustomFieldItem> getCustomFieldItems(Action action) {
		// Items that apply to all actions, plus those of the action's category when it has one;
		// the category items are appended to the list the helper returned.
		List<CustomFieldItem> customFields = CustomFieldItemHelper.getInstance().getForAllActions();
		if (action.actionCategoryId != null) {
			customFields.addAll(CustomFieldItemHelper.getInstance().getByActionCategory(action.actionCategoryId));
		}
		return customFields;
	}

	public static void saveCustomFields(CustomFieldsInflater customFieldInflater, Action action, DataBundle customFieldDataBundle) {
	
		List<ActionCustomField> modifiedCustomFields = CustomFieldService.prepareCustomFieldsToSave(customFieldInflater, action,
				customFieldDataBundle);
	
		// Deleting only after the rows are built matters: prepareCustomFieldsToSave looks up the
		// existing rows to reuse their ids, and deleting first would give every field a new UUID.
		ActionCustomFieldHelper.getInstance().deleteByAction(action);
	
		for (ActionCustomField modifiedActionCustomField : modifiedCustomFields) {
			ActionCustomFieldHelper.getInstance().create(modifiedActionCustomField);
		}
	}

	public static void fillCustomFields(Action action, DataBundle customFieldDataBundle) {
		List<ActionCustomField> acfs = ActionCustomFieldHelper.getInstance().select(action);
	
		// With no stored rows, the bundle is left as it was.
		if (acfs == null || acfs.isEmpty()) {
			return;
		}
	
		List<CustomFieldItem> customFieldItems = CustomFieldItemHelper.getInstance().getItemsForActionByCustomFields(acfs);
		for (ActionCustomField acf : acfs) {
	
			boolean isFilled = false;
	
			for (CustomFieldItem customFieldItem : customFieldItems) {
	
				// Uses the first item with the same customFieldId; a stored row with no matching
				// item is logged and its value does not reach the bundle.
				if (customFieldItem.customFieldId == acf.customFieldId) {
					CustomFieldItemHelper.putCustomFieldValueToBundle(customFieldDataBundle, customFieldItem,
							acf.actionCustomFieldValue);
					isFilled = true;
					break;
				}
			}
	
			if (!isFilled) {
				Timber.e("fillCustomFields: have not found custom field item for Action custom field id: "
						+ acf.actionCustomFieldId);
			}
		}
	}

}
