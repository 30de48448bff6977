/*
 * Base for answer views that offer a fixed list of choices, parsed from the answer's '@'-separated
 * option string. The constructor builds the list and then finds the stored answer's index in it.
 * Both click and selection events save and publish a newly chosen value.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ListAnswerView extends SelectableAnswerView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	protected int selectedItem = 0;
	protected List<String> values;

	public ListAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
		super(context, answer, question, bundle);

		// values must be assigned before getSelectedItem runs, because that lookup scans it.
		this.values = getValues();
		this.selectedItem = getSelectedItem();
	}

	@Override
	public void onItemClick(AdapterView<?> items, View view, int position, long id) {
		String value = (String) items.getItemAtPosition(position);

		// The comparison ignores case, so picking an entry that differs from the stored answer
		// only in case saves nothing.
		if (!answer.getAnswerValue().equalsIgnoreCase(value)) {
			saveValue(value);
			publishValue(value);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		onItemClick(parent, view, position, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private List<String> getValues() {
		if (Strings.isNullOrEmpty(answer.answerValues)) {
			return new ArrayList<>();
		}

		// Tokens are kept as the first, the second, then every other one: "a@b@c@d@e" gives [a, b,
		// d]. A non-empty input always yields a first token, so the first next() cannot fail.
		Iterator<String> iterator = Splitter.on('@').trimResults().split(answer.answerValues).iterator();
		List<String> values = new ArrayList<>();
		values.add(iterator.next());

		while (iterator.hasNext()) {
			values.add(iterator.next());
			if (iterator.hasNext()) {
				iterator.next(); // skip the entry that follows each value
			}
		}

		return values;
	}

	private int getSelectedItem() {

		if (answer.isAnswered()) {
			for (int i = 0; i < values.size(); i++) {
				if (values.get(i).equals(answer.getAnswerValue())) {
					return i;
				}
			}
		}

		// The index is 0 when the answer is unanswered or no entry matches it exactly, with case
		// counting.
		return 0;
	}
}
