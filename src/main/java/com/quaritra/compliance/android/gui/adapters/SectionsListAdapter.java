/*
 * Lists the active sections of an audit, with a checkbox and four answer counters on each row.
 * update() rebuilds the rows from the AuditBundle's sections through its active-section predicate.
 * notifyDataSetChanged is overridden to call update(), so every refresh re-reads the bundle.
 * Checkbox clicks add a section to checkedItems or remove it; that list survives refreshes and
 * sets the checked state when rows are bound. Counters are recomputed from the bundle's questions
 * and answers on every bind.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class SectionsListAdapter extends BaseAdapter {
  private final LayoutInflater inflater;
  private List<AuditQSection> items;
  /**
   * Sections the user has ticked; kept across update() and matched with the sections' equals
   * method.
   */
  private List<AuditQSection> checkedItems;
  private final AuditBundle auditBundle;
  private Boolean areSectionsEditable;
  private View.OnClickListener onClickListener;

  public SectionsListAdapter(Context context, AuditBundle auditBundle) {
    this.auditBundle = auditBundle;
    this.checkedItems = new ArrayList<AuditQSection>();
    // One listener is shared by all rows; the section is read from the checkbox tag that getView
    // sets.
    onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CheckBox cb = (CheckBox) view;
        AuditQSection section = (AuditQSection) cb.getTag();
        if (cb.isChecked()) {
          checkedItems.add(section);
        } else {
          checkedItems.remove(section);
        }
      }
    };
    inflater = LayoutInflater.from(context);
    update();
  }

  public int getCount() {
    return items.size();
  }

  public List<AuditQSection> getItems() {
    return items;
  }

  public void setItems(List<AuditQSection> items) {
    this.items = items;
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    // Ids come from hashCode, so they stay stable only as long as each section's hashCode does
    // across rebuilt lists.
    return items.get(position).hashCode();
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  public View getView(int position, View convertView, final ViewGroup parent) {
    // A holder is built on every bind; it reuses convertView when one is given and looks up the
    // child views again.
    final ViewHolder vh = new ViewHolder(convertView, parent);
    final AuditQSection auditQSection = items.get(position);
    // A checkbox is enabled only while the audit is neither closed nor completed and the section
    // itself is editable.
    vh.sectionCheckBox.setEnabled(getAreSectionsEditable() && auditQSection.isEditable());
    vh.sectionCheckBox.setTag(auditQSection);
    // The checked state is set on every bind, because a recycled row may still show another
    // section's state.
    vh.sectionCheckBox.setChecked(checkedItems.contains(auditQSection));
    final String sectionName = auditQSection.getPositionName() + " " + auditQSection.qSectionName;
    vh.sectionName.setText(sectionName);
    vh.sectionName.setTextColor(auditQSection.color);
    setCounters(vh, auditQSection);

    return vh.root;
  }

  /**
   * Counts only visible questions. ALL counts all of them, MR the mandatory ones that are
   * answered, NR the unanswered ones and MNR the mandatory unanswered ones. A question counts as
   * answered when it is not applicable, has no answers, or has any visible answer with a value.
   * Example: a mandatory question with a valued answer, an optional one with only empty answers
   * and a mandatory one with only empty answers give ALL 3, NR 2, MNR 1, MR 1.
   */
  private void setCounters(ViewHolder vh, AuditQSection auditQSection) {
    final List<AuditQuestion> auditQuestions = auditBundle.getQuestions(auditQSection);
    int allCount = 0;
    int nrCount = 0;
    int mnrCount = 0;
    int mrCount = 0;
    for (AuditQuestion question : auditQuestions) {
      if (question == null || !question.isVisible(true)) {
        continue;
      }
      ++allCount;
      // The flag starts true for not-applicable questions, so they count as answered whatever
      // their answers hold.
      boolean isQuestionNull = question.isNotApplicable;
      final List<AuditAnswerWrapper> answers = auditBundle.getAnswers(question);
      // a question without answers counts as responded
      if (answers.isEmpty()) {
        isQuestionNull = true;
      } else {
        for (AuditAnswerWrapper answer : answers) {
          if (answer == null || !answer.isVisible(true) || !answer.hasValue()) {
            continue;
          }
          isQuestionNull = true;
          break;
        }
      }
      if (isQuestionNull) {
        if (question.isMandatory)
          ++mrCount;
        continue;
      }
      ++nrCount;
      if (question.isMandatory) {
        ++mnrCount;
      }
    }

    vh.allcount.setText(String.valueOf(allCount));
    vh.nr.setText(String.valueOf(nrCount));
    vh.mnrcount.setText(String.valueOf(mnrCount));
    vh.mrcount.setText(String.valueOf(mrCount));
  }

  /**
   * Searches items when sections is null. A null or empty id returns null, and sections without an
   * id never match.
   */
  public AuditQSection findSectionById(String id, List<AuditQSection> sections) {
    if (sections == null)
      sections = items;

    if (Strings.isNullOrEmpty(id))
      return null;

    for (AuditQSection auditQSection : sections) {
      if (!Strings.isNullOrEmpty((String)auditQSection.getId()) && auditQSection.getId().equals(id)) {
        return auditQSection;
      }
    }
    return null;
  }

  public List<AuditQSection> getCheckedItems() {
    return checkedItems;
  }

  public void notifyDataSetChanged() {
    // Rebuilds items before notifying, so any outside refresh re-reads the bundle. update() calls
    // the superclass method directly, so the two do not recurse.
    update();
    super.notifyDataSetChanged();
  }

  public void update() {
    this.items = Lists.newArrayList(Iterables.filter(auditBundle.getAuditSectionsList(), auditBundle.ACTIVE_SECTION));
    super.notifyDataSetChanged();
  }

  private int getSelectedAnswer(AuditQuestion auditQuestion) {
    int result = 0;
    for (AuditAnswerWrapper answer : auditBundle.getAnswers(auditQuestion)) {
      if (answer.isSelected()) {
        ++result;
      }
    }
    return result;
  }

  /**
   * The result is computed once and cached; without a bundle it returns false and caches nothing.
   */
  private Boolean getAreSectionsEditable() {
    if (areSectionsEditable == null) {
      if (auditBundle == null)
        return false;
      Audit audit = auditBundle.getAudit();
      areSectionsEditable = !audit.isClosed && !audit.isCompleted();
    }
    return areSectionsEditable;
  }

  private class ViewHolder {
    private final View root;
    private final CheckBox sectionCheckBox;
    private final TextView sectionName;
    private final TextView allcount;
    private final TextView nr;
    private final TextView mnrcount;
    private final TextView mrcount;


    ViewHolder(View view, ViewGroup parent) {
      // The row layout is inflated only when no recycled view is given.
      if (view == null) {
        this.root = inflater.inflate(R.layout.audit_info_item, parent, false);
      } else
        this.root = view;

      sectionCheckBox = (CheckBox) root.findViewById(R.id.sectionCheckBox);
      sectionName = (TextView) root.findViewById(R.id.sectionName);
      allcount = (TextView) root.findViewById(R.id.ALLcount);
      nr = (TextView) root.findViewById(R.id.NRcount);
      mnrcount = (TextView) root.findViewById(R.id.MNRcount);
      mrcount = (TextView) root.findViewById(R.id.MRcount);

      sectionCheckBox.setOnClickListener(onClickListener);
    }
  }
}
