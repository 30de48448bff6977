/*
 * Supplies a name-sorted, filterable list of question templates as single-text rows, reading the
 * current selection criteria from a shared DataBundle. The constructor loads every template.
 * update() re-queries by group, auditee type, auditee and user, stores that list in the bundle and
 * then checks the bundle's selected template against it. setQTemplates copies and sorts a list and
 * resets the shown rows to the whole list, and DataFilter narrows the shown rows by a
 * case-insensitive substring of the name. Every item lookup reads the filtered list.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QTemplatesAdapter extends ChainedBaseAdapter {
  /**
   * Full name-sorted copy owned by the adapter; each filter pass searches this list, never the
   * filtered one.
   */
  private List<QTemplate> qTemplates;
  /**
   * The rows on screen: the same instance as qTemplates until a filter publishes a narrower list,
   * so counts and positions always refer to this list.
   */
  private List<QTemplate> filtered;
      
  public QTemplatesAdapter(Context context, DataBundle dataBundle) {
    super(context, dataBundle);
    setQTemplates(QTemplateHelper.getInstance().queryForAll());
  }
  
  @Override
  public int getCount() {
    return filtered.size();
  }

  @Override
  public Object getItem(int position) {
    return filtered.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids come from the template itself, which together with hasStableIds lets rows keep their
    // identity across filtering.
    return filtered.get(position).qTemplateId;
  }

  @Override
  public Filter getFilter() {
    // Each call builds a new filter, and every such filter works on the adapter's shared lists.
    return new DataFilter();
  }

  @Override
  public void update() {
    QTemplateHelper helper = QTemplateHelper.getInstance();
    Group group = GroupHelper.getObjectFromBundle(dataBundle);
    AuditeeType auditeeType = AuditeeTypeHelper.getObjectFromBundle(dataBundle);
    Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
    User user = UserHelper.getObjectFromBundle(dataBundle);
    // Without an auditee in the bundle, a fixed id string is passed instead.
    String auditeeId = (auditee == null) ? "238976ce-684e-486d-afe8-2075d6ee9366" : auditee.auditeeId;
    // Group, auditee type and user must be in the bundle, since their ids are read without a null
    // check; only the auditee is optional.
    List<QTemplate> qTemplates = helper.getQTemplates(group.groupId, auditeeType.auditeeTypeId, auditeeId, user.userId, true);
    // The list goes into the bundle first, because selectValidQTemplate checks the selection
    // against the bundled list, not against the field.
    QTemplateHelper.putListToBundle(dataBundle, qTemplates);
    setQTemplates(qTemplates);
    selectValidQTemplate();
  }

  @Override
  protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
    TextView view;
    if (convertView == null) {
      view = (TextView) inflater.inflate(resource, parent, false);
    } else {
      view = (TextView) convertView;
    }
    QTemplate qTemplate = filtered.get(position);
    view.setText(qTemplate.qTemplateName);
    return view;
  }
  
  private QTemplatesAdapter setQTemplates(List<QTemplate> qTemplatesList) { 
    // Copying keeps the sort from reordering the caller's list; any active filter is dropped
    // because filtered is reset below.
    qTemplates = new ArrayList<QTemplate>(qTemplatesList);
    Collections.sort(qTemplates, new NameComparator());
    filtered = qTemplates;
    return this;
  }
  
  /**
   * Keeps the bundle's selected template in line with the bundled list: a match by id is replaced
   * with the list's own instance, no match clears the selection, and an empty selection is left as
   * it is.
   */
  private void selectValidQTemplate() {
    QTemplate currentQTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
    if(currentQTemplate == null) {
      return;
    }
    for(QTemplate qTemplate : QTemplateHelper.getListFromBundle(dataBundle)) {
      if(qTemplate.qTemplateId == currentQTemplate.qTemplateId) {
        QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);
        return;
      }
    }
    QTemplateHelper.putObjectToBundle(dataBundle, null);
  }
  
  private class DataFilter extends Filter {
    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
      // An empty constraint matches every name; for example, the constraint "aud" matches a
      // template named "Site Audit".
      List<QTemplate> list = new ArrayList<QTemplate>();
      for(QTemplate qTemplate : qTemplates) {
        if(qTemplate.qTemplateName.toLowerCase().contains(charSequence.toString().toLowerCase())) {
          list.add(qTemplate);
        }
      }
      FilterResults filterResults = new FilterResults();
      filterResults.count = list.size();
      filterResults.values = list;
      return filterResults;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
      // Swaps in a new list instead of changing one, so qTemplates stays whole for the next filter
      // pass.
      filtered = (List<QTemplate>)filterResults.values;
      notifyDataSetChanged();
    }
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }
}
