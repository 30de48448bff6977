/*
 * Text answer view for numbers. It passes true to EditTextAnswerView and restricts the keyboard to
 * numeric input.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.text.InputType;

import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;

public class NumericAnswerView extends EditTextAnswerView {

	public NumericAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
		super(context, answer, question, bundle, true);
		// The flags are combined with bitwise OR, so both a decimal point and a sign are allowed,
		// as in -12.5.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
	}
}
