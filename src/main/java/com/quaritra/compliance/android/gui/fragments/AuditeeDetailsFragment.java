/*
 * Shows one auditee's stored details in an editable form and writes the edits back. onCreate loads
 * the auditee by the id in the fragment arguments. onCreateView fills or hides each row according
 * to the company's show flags and copies the auditee and its stored custom-field values into the
 * shared DataBundle. It then builds custom-field views from the items for all auditees plus the
 * items for the auditee's selected types, and closing the type selection dialog recomputes those
 * type ids and rebuilds the views. Saving checks the mandatory fields, copies changed values onto
 * the auditee, syncs the type links and custom-field rows, updates the auditee and pops the back
 * stack.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.android.database.entities.AuditeeCustomField;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.Country;
import com.quaritra.compliance.android.database.entities.CustomField;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.helpers.AuditeeAuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.CountryHelper;
import com.quaritra.compliance.android.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.dialogs.BarcodeDialogFragment;
import com.quaritra.compliance.android.gui.dialogs.MultiSelectionSpinner;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.listeners.OnDialogDismissListener;
import com.quaritra.compliance.android.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.android.services.CustomFieldService;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * Implements OnDialogDismissListener so the type multi-selection spinner, which gets this fragment
 * as its dismiss listener, can trigger onDismiss.
 */
public class AuditeeDetailsFragment extends Fragment implements OnDialogDismissListener {
	
	/**
	 * Argument key under which replaceWithFragment stores the auditee id that onCreate reads back.
	 */
	public static final String AUDITEE_ID_KEY = "auditeeIdKey";
	/**
	 * Passed to Fragments.replaceAddingToBackStack as the fragment's tag.
	 */
	public static final String TAG = AuditeeDetailsFragment.class.getSimpleName();
	
	/**
	 * Read from the application in onCreateView; its flags decide which rows are shown and whether
	 * onSaveClicked touches the type links.
	 */
	Company company;
	@BindView(R.id.company_value)
	TextView companyValue;
	
	/**
	 * Loaded once in onCreate. The initializers read it, and consumeBarcode and onSaveClicked
	 * change it in memory, but only onSaveClicked writes it to the database.
	 */
	private Auditee auditee;
	@BindView(R.id.auditee_name_value)
	EditText auditeeNameValue;
	@BindView(R.id.barcode_scan_button)
	Button barcodeScanBtn;
	@BindView(R.id.barcode_verify_button)
	Button barcodeVerifyBtn;
	@BindView(R.id.barcode_value)
	TextView barcodeValue;
	@BindView(R.id.description_value)
	EditText descriptionValue;
	@BindView(R.id.country_value)
	Spinner spinnerCountry;
	@BindView(R.id.state_value)
	EditText stateValue;
	@BindView(R.id.city_value)
	EditText cityValue;
	@BindView(R.id.address_value)
	EditText addressValue;
	@BindView(R.id.postcode_value)
	EditText postcodeValue;
	@BindView(R.id.phone_value)
	EditText phoneValue;
	@BindView(R.id.auditee_name_title)
	TextView auditeeNameTitle;
	@BindView(R.id.entity_type_title)
	TextView auditeeTypeTitle;
	
	/**
	 * Looked up only when the company shows auditee types, so it stays null otherwise.
	 */
	private MultiSelectionSpinner multiSelectionSpinner;
	/**
	 * Queried on the first updateCustomFields call and kept, so later rebuilds reuse the same
	 * items.
	 */
	private List<CustomFieldItem> customFieldItemsForAllAudities;
	/**
	 * Countries behind a blank entry at index 0, so spinner positions map one to one onto this
	 * list; it stays null when the country row is hidden.
	 */
	private List<Country> allCountries;
	/**
	 * Its index order matches the names given to the multi-selection spinner, so selected indices
	 * map back to types by position.
	 */
	private LinkedList<AuditeeType> allTypes;
	/**
	 * Names of the auditee's types as loaded. onSaveClicked compares the spinner selection against
	 * it to skip the link sync when nothing changed, and it stays null when types are hidden or
	 * none exist.
	 */
	private List<String> auditeeTypesNames;
	/**
	 * Link rows loaded for the auditee; they are the base for deciding which links to create or
	 * delete on save.
	 */
	private List<AuditeeAuditeeType> auditeeTypes;
	/**
	 * Type ids whose custom-field items are shown. initAuditeeTypeView resets it and onDismiss
	 * rebuilds it.
	 */
	private List<Long> auditeeTypeIdList;
	
	private View layout;
	/**
	 * Created lazily by updateCustomFields; saveCustomFields does nothing while it is null.
	 */
	private CustomFieldsInflater customFieldsInflater;
	/**
	 * Holds the auditee and the custom-field values that the custom-field views and the save path
	 * share.
	 */
	private DataBundle dataBundle;
	
	/**
	 * Creates the fragment with the auditee id as its only argument and adds the replacement to
	 * the back stack, so popBackStack in onSaveClicked returns to the previous screen.
	 */
	public static void replaceWithFragment(FragmentManager fragmentManager, int layout, String auditeeId) {
		
		Fragment fragment = new AuditeeDetailsFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString(AUDITEE_ID_KEY, auditeeId);
		fragment.setArguments(bundle);
		
		Fragments.replaceAddingToBackStack(fragmentManager, layout, fragment, TAG);
	}
	
	/**
	 * Fills the always-visible fields, then each optional row. The type view runs first because it
	 * resets auditeeTypeIdList, which updateCustomFields reads later in onCreateView.
	 */
	private void processingElements(View rootView, Company company) {
		
		companyValue.setText(company.companyName);
		auditeeNameValue.setText(auditee.auditeeName);
		descriptionValue.setText(auditee.description);
		
		initAuditeeTypeView(rootView, company);
		
		initBarcode(rootView, company);
		initCountry(rootView, company);
		initState(rootView, company);
		initCity(rootView, company);
		initAddress(rootView, company);
		initPostcode(rootView, company);
		initPhone(rootView, company);
	}
	
	/**
	 * Like the other optional-row initializers, this hides both the row and its paired separator
	 * when the company flag is off, and otherwise loads the stored value.
	 */
	private void initPhone(View rootView, Company company) {
		if (!company.isShowPhoneForAuditee) {
			rootView.findViewById(R.id.phone_row).setVisibility(View.GONE);
			rootView.findViewById(R.id.separator_9_10).setVisibility(View.GONE);
		} else {
			phoneValue.setText(auditee.phone);
		}
	}
	
	private void initPostcode(View rootView, Company company) {
		if (!company.isShowPostcodeForAuditee) {
			rootView.findViewById(R.id.postcode_row).setVisibility(View.GONE);
			rootView.findViewById(R.id.separator_8_9).setVisibility(View.GONE);
		} else {
			postcodeValue.setText(auditee.postcode);
		}
	}
	
	private void initAddress(View rootView, Company company) {
		if (!company.isShowStreetAddressForAuditee) {
			rootView.findViewById(R.id.address_row).setVisibility(View.GONE);
			rootView.findViewById(R.id.separator_7_8).setVisibility(View.GONE);
		} else {
			addressValue.setText(auditee.address);
		}
	}
	
	private void initCity(View rootView, Company company) {
		if (!company.isShowCityForAuditee) {
			rootView.findViewById(R.id.city_row).setVisibility(View.GONE);
			rootView.findViewById(R.id.separator_6_7).setVisibility(View.GONE);
		} else {
			cityValue.setText(auditee.city);
		}
	}
	
	private void initState(View rootView, Company company) {
		if (!company.isShowStateProvinceForAuditee) {
			rootView.findViewById(R.id.state_row).setVisibility(View.GONE);
			rootView.findViewById(R.id.separator_5_6).setVisibility(View.GONE);
		} else {
			stateValue.setText(auditee.state);
		}
	}
	
	/**
	 * Selects the auditee's country by matching countryValue. With no match, or with a null
	 * auditee country, index 0 (the blank entry) stays selected. Example: stored countries [A, B]
	 * and an auditee holding B's value give entries ["", A, B] and selection 2.
	 */
	private void initCountry(View rootView, Company company) {
		if (!company.isShowCountryForAuditee) {
			rootView.findViewById(R.id.country_row).setVisibility(View.GONE);
			rootView.findViewById(R.id.separator_4_5).setVisibility(View.GONE);
		} else {
			Country defaultCountry = new Country();
			defaultCountry.countryName = "";
			defaultCountry.countryValue = "";
			
			allCountries = CountryHelper.getInstance().queryForAll();
			// The blank first entry lets the spinner show no country and shifts every stored
			// country up by one position.
			allCountries.add(0, defaultCountry);
			allCountries = new LinkedList<>(allCountries);
			String[] countriesNames = new String[allCountries.size()];
			countriesNames[0] = "";
			int auditeeCountryIndex = 0;
			for (int i = 0; i < allCountries.size(); i++) {
				Country country = allCountries.get(i);
				countriesNames[i] = country.countryName;
				
				// A later match overwrites an earlier one, so with duplicate values the last index
				// wins.
				if (country.countryValue.equals(auditee.country)) {
					auditeeCountryIndex = i;
				}
			}
			
			ArrayAdapter aa = new ArrayAdapter<>(requireActivity(), R.layout.dialog_simple_spinner_item, countriesNames);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			//Set the ArrayAdapter data on the Spinner which binds data to spinner
			spinnerCountry.setAdapter(aa);
			spinnerCountry.setSelection(auditeeCountryIndex);
		}
	}
	
	/**
	 * The barcode text is hidden when no barcode is stored; consumeBarcode makes it visible again
	 * after a scan.
	 */
	private void initBarcode(View rootView, Company company) {
		if (!company.isAuditeeBarcodeAvailable) {
			rootView.findViewById(R.id.barcode_row).setVisibility(View.GONE);
			rootView.findViewById(R.id.separator_3_4).setVisibility(View.GONE);
		} else {
			if (Strings.isNullOrEmpty(auditee.auditeeBarcode)) {
				barcodeValue.setVisibility(View.GONE);
			} else {
				barcodeValue.setText(auditee.auditeeBarcode);
			}
		}
	}
	
	// Returns true when no auditee types exist at all
	private boolean initAuditeeTypeView(View rootView, Company company) {
		// Reset on every call so that ids from an earlier view creation don't carry over; it stays
		// empty when types are hidden or none exist.
		auditeeTypeIdList = new ArrayList<>();
		
		if (!company.isShowAuditeeType) {
			rootView.findViewById(R.id.auditee_type_row).setVisibility(View.GONE);
			rootView.findViewById(R.id.separator_2_3).setVisibility(View.GONE);
			
		} else {
			multiSelectionSpinner = rootView.findViewById(R.id.auditee_type_value);
			//noinspection unchecked
			allTypes = new LinkedList<>(AuditeeTypeHelper.getInstance().queryForAll());
			// With no types, the spinner gets no items or listener and auditeeTypesNames stays
			// null, which makes onSaveClicked skip the link sync.
			if (allTypes.isEmpty()) {
				return true;
			}
			
			String[] typesNames = new String[allTypes.size()];
			auditeeTypesNames = new ArrayList<>();
			auditeeTypes = AuditeeAuditeeTypeHelper.getInstance().getForAuditeeId(auditee.auditeeId);
			
			// Matches each type against the auditee's links by id. The break stops at the first
			// matching link, so each type is added at most once and in allTypes order. Example:
			// types [10, 20, 30] with links to 30 and 10 give names and ids in the order 10, 30.
			for (int i = 0; i < allTypes.size(); i++) {
				
				AuditeeType auditeeType = allTypes.get(i);
				typesNames[i] = auditeeType.auditeeTypeName;
				
				for (AuditeeAuditeeType auditeeAuditeeType : auditeeTypes) {
					
					if (auditeeType.auditeeTypeId == auditeeAuditeeType.auditeeTypeId) {
						auditeeTypesNames.add(auditeeType.auditeeTypeName);
						auditeeTypeIdList.add(auditeeType.auditeeTypeId);
						break;
					}
				}
			}
			
			multiSelectionSpinner.setItems(typesNames);
			multiSelectionSpinner.setDialogDismissListener(this);
			
			if (!auditeeTypesNames.isEmpty()) {
				multiSelectionSpinner.setSelection(auditeeTypesNames);
			}
			
		}
		
		return false;
	}
	
	/**
	 * Checks the name first and then the mandatory custom fields, stopping at the first failure.
	 * So only one toast shows, and custom fields are not marked while the name is still empty.
	 */
	public boolean hasEmptyMandatoryFields() {
		
		if (auditeeNameValue.getText().toString().isEmpty()) {
			auditeeNameTitle.setTextColor(Color.RED);
			
			Toast.makeText(requireActivity(), R.string.toastFillAllMandatoryFields, Toast.LENGTH_SHORT).show();
			return true;
		}
		
		if (!CustomFieldService.isMandatoryCustomFieldsAnswered(customFieldsInflater, dataBundle)) {
			List<CustomFieldView> list = customFieldsInflater.getCustomFieldsViews();
			CustomFieldService.markEmptyMandatoryCustomFields(list, dataBundle);
			Toast.makeText(requireActivity(), R.string.toastFillAllMandatoryFields, Toast.LENGTH_SHORT).show();
			return true;
		}
		
		// The title colour is restored only when both checks pass, which clears the red left by an
		// earlier failed attempt.
		auditeeNameTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_highlighted));
		return false;
	}
	
	/**
	 * Opens the barcode dialog; consumeBarcode applies a scanned barcode to the view and the
	 * auditee.
	 */
	@OnClick(R.id.barcode_scan_button)
	public void scanBarcode() {
		new BarcodeDialogFragment().show(requireActivity().getSupportFragmentManager(), "barcode_dialog");
	}
	
	/**
	 * Each text field is copied onto the auditee only when it differs from the stored value. The
	 * type links and custom-field rows are then synced, the modification time is stamped and the
	 * auditee is updated before leaving the screen.
	 */
	public void onSaveClicked() {
		
		if (hasEmptyMandatoryFields()) {return;}
		
		if (!auditeeNameValue.getText().toString().equals(auditee.auditeeName)) {
			auditee.auditeeName = auditeeNameValue.getText().toString();
		}
		
		if (!descriptionValue.getText().toString().equals(auditee.description)) {
			auditee.description = descriptionValue.getText().toString();
		}
		
		if (!stateValue.getText().toString().equals(auditee.state)) {
			auditee.state = stateValue.getText().toString();
		}
		
		if (!cityValue.getText().toString().equals(auditee.city)) {
			auditee.city = cityValue.getText().toString();
		}
		
		if (!addressValue.getText().toString().equals(auditee.address)) {
			auditee.address = addressValue.getText().toString();
		}
		
		if (!postcodeValue.getText().toString().equals(auditee.postcode)) {
			auditee.postcode = postcodeValue.getText().toString();
		}
		
		if (!phoneValue.getText().toString().equals(auditee.phone)) {
			auditee.phone = phoneValue.getText().toString();
		}
		
		// isShown is false when the country row is gone, so allCountries, which is null in that
		// case, is not read. The spinner position indexes allCountries directly because both lists
		// share the blank entry at 0.
		if (spinnerCountry.isShown()) {
			if (!allCountries.get(spinnerCountry.getSelectedItemPosition()).countryValue.equals(auditee.country)) {
				auditee.country = allCountries.get(spinnerCountry.getSelectedItemPosition()).countryValue;
			}
		}
		
		if (company.isShowAuditeeType && auditeeTypesNames != null) {
			if (!auditeeTypesNames.equals(multiSelectionSpinner.getSelectedStrings())) {
				
				List<Integer> selectedIdx = multiSelectionSpinner.getSelectedIndices();
				
				// Starts from every existing link keyed by type id. A selected type that is
				// already linked is removed from the map, and a selected type that is not linked
				// gets a new link. Whatever is left was deselected and is deleted. Example: links
				// {10, 20} and selection {20, 30} keep 20, create 30 and delete 10.
				Map<Long, AuditeeAuditeeType> remainingAuditeeTypes = new HashMap<Long, AuditeeAuditeeType>();
				
				for (AuditeeAuditeeType entry : auditeeTypes) {
					remainingAuditeeTypes.put(entry.auditeeTypeId, entry);
				}
				
				for (Integer entry :
				selectedIdx) {
					AuditeeType at = allTypes.get(entry);
					if (remainingAuditeeTypes.containsKey(at.auditeeTypeId)) {
						remainingAuditeeTypes.remove(at.auditeeTypeId);
					} else {
						AuditeeAuditeeType auditeeAuditeeType = new AuditeeAuditeeType(auditee.auditeeId, at.auditeeTypeId);
						AuditeeAuditeeTypeHelper.getInstance().createOrUpdate(auditeeAuditeeType);
					}
					
				}
				
				for (AuditeeAuditeeType at : remainingAuditeeTypes.values()) {
					AuditeeAuditeeTypeHelper.getInstance().delete(at);
				}
				
			}
		}
		
		// The custom fields and the new modified time are written before the auditee update, and
		// the back stack is popped only after all the writes have been issued.
		saveCustomFields();
		
		auditee.modifiedDateTime = new Date();
		AuditeeHelper.getInstance().update(auditee);
		hideSoftKeyboard();
		requireActivity().getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * For each custom-field view, loads the auditee's existing row for that template or builds a
	 * new one, then stamps the user and time and reads the value from the bundle. A new row with a
	 * null value is skipped, so unanswered fields create no rows, while existing rows are written
	 * even when their value became null.
	 */
	private void saveCustomFields() {
		
		if (customFieldsInflater == null) {return;}
		
		// One timestamp for all rows, so fields saved together carry the same created and modified
		// times.
		Date now = new Date();
		
		List<CustomFieldView> customFieldViews = customFieldsInflater.getCustomFieldsViews();
		
		if (customFieldViews == null || customFieldViews.isEmpty()) {return;}
		
		List<AuditeeCustomField> auditeeCustomFieldList = new ArrayList<>();
		
		for (CustomFieldView customFieldView:
	    customFieldViews) {
			CustomField customField = customFieldView.getCustomField();
			AuditeeCustomField customFieldData = AuditeeCustomFieldHelper.getInstance().getByTmplIdAndAuditee(
			customField.customFieldId, auditee.auditeeId);
			
			boolean isNewField = false;
			
			if (customFieldData == null) {
				isNewField = true;
				customFieldData = new AuditeeCustomField();
				customFieldData.createdDateTime = now;
				customFieldData.customFieldId = customField.customFieldId;
				customFieldData.auditeeId = auditee.auditeeId;
			}
			customFieldData.updatedByUserId = CmoApplication.getInstance().getLoggedInUser().userId;
			customFieldData.modifiedDateTime = now;
			customFieldData.auditeeCustomFieldValue = CustomFieldItemHelper.getCustomFieldValueFromBundle(dataBundle,
			customFieldView.getCustomFieldItem());
			
			if (isNewField && customFieldData.auditeeCustomFieldValue == null) {
				continue;
			}
			
			auditeeCustomFieldList.add(customFieldData);
		}
		
		for (AuditeeCustomField entry :
		auditeeCustomFieldList) {
			AuditeeCustomFieldHelper.getInstance().createOrUpdate(entry);
		}
	}
	
	/**
	 * Builds the item list from the items for all auditees plus the items for the currently
	 * selected type ids, sorts it with the service comparator, and hands it to the inflater, which
	 * is created on the first call.
	 */
	private void updateCustomFields() {
		if (customFieldsInflater == null) {
			LinearLayout linearLayout = layout.findViewById(R.id.auditee_details_layout);
			customFieldsInflater = new CustomFieldsInflater(linearLayout,
			requireActivity(), dataBundle, CustomFieldView.CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE);
		}
		
		if (customFieldItemsForAllAudities == null) {
			customFieldItemsForAllAudities = CustomFieldItemHelper.getInstance().getForAllAuditees();
			if (customFieldItemsForAllAudities == null) {
				customFieldItemsForAllAudities = new ArrayList<>();
			}
		}
		
		List<CustomFieldItem> itemCustomFieldItems = new ArrayList<>();
		if (!customFieldItemsForAllAudities.isEmpty()) {
			itemCustomFieldItems.addAll(customFieldItemsForAllAudities);
		}
		// Type-specific items are queried again on each call because the selection can change
		// between calls.
		if (!auditeeTypeIdList.isEmpty()) {
			
			List<CustomFieldItem> items = CustomFieldItemHelper.getInstance().getByAuditeeTypes(auditeeTypeIdList);
			itemCustomFieldItems.addAll(items);
		}
		
		// With no items and no fields on screen, the inflater is not updated.
		List<CustomFieldView> shownViews = customFieldsInflater.getCustomFieldsViews();
		if (itemCustomFieldItems.isEmpty() && (shownViews == null || shownViews.isEmpty())) { return; }
		Collections.sort(itemCustomFieldItems, CustomFieldService.customFieldItemComparator);
		
		customFieldsInflater.updateCustomFields(itemCustomFieldItems);
		
	}
	
	/**
	 * Shows the scanned display value and stores it on the auditee in memory; it reaches the
	 * database only when onSaveClicked updates the auditee.
	 */
	public void consumeBarcode(Barcode barcode) {
		if (barcodeValue.getVisibility() == View.GONE)
			barcodeValue.setVisibility(View.VISIBLE);
		
		barcodeValue.setText(barcode.displayValue);
		auditee.auditeeBarcode = barcode.displayValue;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.auditees_details_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The GPS and showOnMap items are consumed without any action; only saveAuditee does work,
		// running the full save path.
		switch (item.getItemId()) {
			case R.id.GPS:
				return true;
			case R.id.saveAuditee:
				onSaveClicked();
				return true;
			case R.id.showOnMap:
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Called after saving and before popping the back stack, so the keyboard does not stay open
	 * over the previous screen.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Nothing to hide when no view holds focus.
		View focused = requireActivity().getCurrentFocus();
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be present, as replaceWithFragment sets them; without them
		// getArguments returns null and this line throws. The auditee is loaded here, before any
		// view exists, so every initializer can read it.
		String id = getArguments().getString(AUDITEE_ID_KEY);
		auditee = AuditeeHelper.getInstance().queryForId(id);
		dataBundle = new DataBundle();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters below. processingElements fills auditeeTypeIdList, and fillCustomFields
		// puts the stored values into the bundle, both before updateCustomFields builds the views
		// from that bundle.
		layout = inflater.inflate(R.layout.fragment_auditee_details, container, false);
		ButterKnife.bind(this, layout);
		company = CmoApplication.getInstance().getCompany();
		
		processingElements(layout, company);
		
		setHasOptionsMenu(true);
		
		if (dataBundle == null) {dataBundle = new DataBundle();}
		
		// The auditee goes into the bundle first because fillCustomFields reads the auditee id
		// back from there.
		AuditeeHelper.putObjectToBundle(dataBundle, auditee);
		CustomNameFormatter formatter = new CustomNameFormatter(getResources());
		auditeeNameTitle.setText(formatter.formatSingular(R.string.auditee_name_title, CustomNames.AUDITEE));
		auditeeTypeTitle.setText(CustomNames.AUDITEE_TYPE.toString());
		
		fillCustomFields();
		updateCustomFields();
		
		return layout;
	}
	
	/**
	 * Loads the auditee's stored custom-field rows and the items for their templates. Each row's
	 * value goes into the bundle under the first item whose customFieldId matches, and rows with
	 * no matching item are logged and skipped.
	 */
	private void fillCustomFields() {
		
		List<AuditeeCustomField> auditeeCustomFieldList = AuditeeCustomFieldHelper.getInstance().getByAuditee(AuditeeHelper.getObjectFromBundle(dataBundle).auditeeId);
		
		if (auditeeCustomFieldList == null || auditeeCustomFieldList.isEmpty()) {return;}
		
		List<CustomFieldItem> customFieldItemList = CustomFieldItemHelper.getInstance().getItemsForAuditeeByCustomFields(auditeeCustomFieldList);
		
		for (AuditeeCustomField entry :
		auditeeCustomFieldList) {
			boolean done = false;
			
			for (CustomFieldItem entry1: customFieldItemList) {
				
				if (entry1.customFieldId == entry.customFieldId) {
					CustomFieldItemHelper.putCustomFieldValueToBundle(dataBundle, entry1, entry.auditeeCustomFieldValue);
					done = true;
					break;
				}
			}
			
			if (!done) {
				Timber.e("fillCustomFields: have not found custom field item" +
				" for auditee custom field id: %s", entry.auditeeCustomFieldId);
			}
		}
	}
	
	/**
	 * Rebuilds auditeeTypeIdList from the spinner's selected indices, mapping each through
	 * allTypes by position, then refreshes the custom-field views for the new selection.
	 */
	@Override
	public void onDismiss(Dialog dialog) {
		auditeeTypeIdList.clear();
		
		List<Integer> selectedIdx = multiSelectionSpinner.getSelectedIndices();
		
		for (Integer entry : selectedIdx) {
			AuditeeType selectedType = allTypes.get(entry);
			auditeeTypeIdList.add(selectedType.auditeeTypeId);
		}
		
		updateCustomFields();
	}
	
}
