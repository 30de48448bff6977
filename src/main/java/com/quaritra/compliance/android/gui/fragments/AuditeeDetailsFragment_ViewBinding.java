/*
 * Binds the fragment's view fields to views found by id in the inflated root and wires the scan
 * button to scanBarcode; unbind clears them again. Every lookup is required, so a layout lacking
 * one of these ids fails when binding rather than later.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

public class AuditeeDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind throw.
   */
  private AuditeeDetailsFragment target;

  /**
   * Keeps the scan button so that unbind can remove its click listener.
   */
  private View view7f09009e;

  public AuditeeDetailsFragment_ViewBinding(final AuditeeDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.companyValue = Utils.findRequiredViewAsType(source, R.id.company_value, "field 'companyValue'", TextView.class);
    target.auditeeNameValue = Utils.findRequiredViewAsType(source, R.id.auditee_name_value, "field 'auditeeNameValue'", EditText.class);
    // Looked up once and used both as the button field and as the click source.
    view = Utils.findRequiredView(source, R.id.barcode_scan_button, "field 'barcodeScanBtn' and method 'scanBarcode'");
    target.barcodeScanBtn = Utils.castView(view, R.id.barcode_scan_button, "field 'barcodeScanBtn'", Button.class);
    view7f09009e = view;
    // A debouncing listener, so rapid repeated taps do not run scanBarcode several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanBarcode();
      }
    });
    target.barcodeVerifyBtn = Utils.findRequiredViewAsType(source, R.id.barcode_verify_button, "field 'barcodeVerifyBtn'", Button.class);
    target.barcodeValue = Utils.findRequiredViewAsType(source, R.id.barcode_value, "field 'barcodeValue'", TextView.class);
    target.descriptionValue = Utils.findRequiredViewAsType(source, R.id.description_value, "field 'descriptionValue'", EditText.class);
    target.stateValue = Utils.findRequiredViewAsType(source, R.id.state_value, "field 'stateValue'", EditText.class);
    target.cityValue = Utils.findRequiredViewAsType(source, R.id.city_value, "field 'cityValue'", EditText.class);
    target.addressValue = Utils.findRequiredViewAsType(source, R.id.address_value, "field 'addressValue'", EditText.class);
    target.postcodeValue = Utils.findRequiredViewAsType(source, R.id.postcode_value, "field 'postcodeValue'", EditText.class);
    target.phoneValue = Utils.findRequiredViewAsType(source, R.id.phone_value, "field 'phoneValue'", EditText.class);
    target.spinnerCountry = Utils.findRequiredViewAsType(source, R.id.country_value, "field 'spinnerCountry'", Spinner.class);
    target.auditeeNameTitle = Utils.findRequiredViewAsType(source, R.id.auditee_name_title, "field 'auditeeNameTitle'", TextView.class);
    target.auditeeTypeTitle = Utils.findRequiredViewAsType(source, R.id.entity_type_title, "field 'auditeeTypeTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AuditeeDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding no longer holds the fragment.
    this.target = null;

    target.companyValue = null;
    target.auditeeNameValue = null;
    target.barcodeScanBtn = null;
    target.barcodeVerifyBtn = null;
    target.barcodeValue = null;
    target.descriptionValue = null;
    target.stateValue = null;
    target.cityValue = null;
    target.addressValue = null;
    target.postcodeValue = null;
    target.phoneValue = null;
    target.spinnerCountry = null;
    target.auditeeNameTitle = null;
    target.auditeeTypeTitle = null;

    // Removing the listener drops the button's reference to the fragment through the anonymous
    // click handler.
    view7f09009e.setOnClickListener(null);
    view7f09009e = null;
  }
}
