/*
 * Answer view for a ratio question: the user types a numerator and a denominator, and a read-only
 * field shows their quotient as a percentage. The values live in a Values object stored as JSON in
 * the answer; only the two inputs are written, and the percentage is recomputed on load.
 * createView inflates the fields, restores the saved values, then attaches one shared TextWatcher.
 * From then on every change in either input runs onChange, which validates, recomputes and saves.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import timber.log.Timber;

public class PercentCalculationAnswerView extends TextAnswerView {
    
    private final static String TAG = PercentCalculationAnswerView.class.getSimpleName();
    
    private EditText numerator;
    private EditText denominator;
    private EditText percent;
    private Toast toast;
    /**
     * Only onTextChanged acts. Any text change in either input, including one made by setText,
     * calls onChange.
     */
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onChange();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    Values values;
    
    Gson gson;
    
    static NumberFormat format = new DecimalFormat();

	public PercentCalculationAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle) {
		super(context, answer, question, auditBundle);
	
		gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		format.setRoundingMode(RoundingMode.UNNECESSARY);
	}
	
	@Override
    public void applyReadOnly() {
        numerator.setEnabled(false);
        denominator.setEnabled(false);
    }

	@Override
	protected View createView() {
		LinearLayout linearLayout = getLinearLayout(super.createView());
    	
    	View calculation = LayoutInflater.from(context).inflate(R.layout.answer_percent_calculation, null);
    	
    	numerator = (EditText) calculation.findViewById(R.id.numerator);
    	denominator = (EditText) calculation.findViewById(R.id.denominator);
    	percent = (EditText) calculation.findViewById(R.id.percent);
    	
    	// Values are loaded before the watcher is attached, so filling the fields from the saved
    	// answer does not trigger onChange and save again.
    	loadValues();
    	
    	numerator.addTextChangedListener(watcher);
    	denominator.addTextChangedListener(watcher);
    	
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        
    	linearLayout.addView(calculation, params);
		toast = Toast.makeText(context, R.string.toastIntervalRange,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);

        return linearLayout;
	}
	
	private void loadValues(){
        if (answer.isAnswered()) {
		    // The stored JSON holds Numerator and Denumerator only. For example
		    // {"Numerator":1,"Denumerator":4} fills the fields with 1.0 and 4.0 and a recomputed
		    // 25.00 %.
		    values = gson.fromJson(answer.getAnswerValue(), Values.class);
    		numerator.setText(Double.toString(values.Numerator));
    		denominator.setText(Double.toString(values.Denumerator));
    		calculatePercent();
    	} else {
    		// An unanswered question starts from zeroed values, which are what an over-limit input
    		// is reset to.
    		values = new Values();
    	}
	}
	
	private void onChange() {
        Editable value1 = numerator.getText();
        Editable value2 = denominator.getText();

        if (value1 != null && value2 != null) {
            // An empty or non-numeric field makes parseDouble throw, so the percent field shows
            // the error string and nothing is saved until both fields parse.
            try {
    			// Inputs above 999999 are refused: a toast appears and the field is set back to
    			// the last accepted value, which fires the watcher again with that value.
    			if (Double.parseDouble(numerator.getText().toString()) > 999999) {
    				toast.show();
    				numerator.setText(String.valueOf(values.Numerator));					
    			} else {
    				values.Numerator = Double.parseDouble(numerator.getText().toString());
    			}
    			if (Double.parseDouble(denominator.getText().toString()) > 999999) {
    				toast.show();
    				denominator.setText(String.valueOf(values.Denumerator));					
    			} else {
    				values.Denumerator = Double.parseDouble(denominator.getText().toString());
    			}
    			// A zero denominator shows the divide-by-zero text and skips saving, so the stored
    			// answer keeps its previous values.
    			if (values.Denumerator == 0) {
    			    percent.setText(R.string.zeroDivide);
    			} else {
    			    calculatePercent();
    			    save();
    			}
            } catch (NumberFormatException e){
    			percent.setText(R.string.commonError);
            }
        } else {
            percent.setText("");
        }
	}

	private void calculatePercent() {
        if(values.Denumerator == 0) {
            percent.setText(R.string.zeroDivide);
            return;
        }
        
		// For example, 3 over 8 gives 37.5, shown as "37.50 %". The value is kept in Percent but
		// not serialized.
		values.Percent = values.Numerator / values.Denumerator * 100;
		percent.setText(formatPercent(values.Percent));
	}
	
	private void save() {
	    try {
	        saveValue(gson.toJson(values));
	    } catch (Exception e) {
	        Timber.e(e, "Can't serialize values!");
	    }
	}

	@Override
	public void resetValue() {
		// Each setText here also runs onChange, which shows the error string for the empty fields
		// until the percent field is cleared below.
		numerator.setText("");
		denominator.setText("");
		percent.setText("");
		// Saving null clears the stored answer.
		saveValue(null);
	}
	
	private String formatPercent(double value) {
		return String.format("%.2f", value) + " %";
	}
	
	class Values {
		@Expose
		double Numerator;
		@Expose
		double Denumerator;
		double Percent;
		
		public double getPercent() {
			return Percent;
		}
		public void setPercent(double percent) {
			Percent = percent;
		}
		public double getDenumerator() {
			return Denumerator;
		}
		public void setDenumerator(double denumerator) {
			Denumerator = denumerator;
		}
		public double getNumerator() {
			return Numerator;
		}
		public void setNumerator(double numerator) {
			Numerator = numerator;
		}
	}

}
