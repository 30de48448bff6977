/*
 * Stand-in for the camera barcode scanner (a device; Play services vision is not served): the code
 * typed in BarcodeDialogFragment comes in the "Barcode" extra and goes back unchanged as the
 * scanner's result, so it reaches HomeActivity.onActivityResult under request 9867 as a scan would.
 */
package com.quaritra.compliance.android.gui.activities;

import android.app.Activity;
import android.os.Bundle;

public class BarcodeCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
