/*
 * Shows the possible responsible users or companies for an action as a tree with text filtering,
 * and keeps the bundle's chosen responsible in line with the action. update() first copies the
 * action's auditee and category into the bundle where the bundle has none. It then asks
 * ActionService for the responsibilities based on that bundle, builds a BushTree from them and
 * stores the resolved responsible back in the bundle. The company setting decides whether a user
 * or a company is looked up. UsersFilter plugs into the BushTreeMapper, so filtering remaps tree
 * positions instead of returning results.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.widget.Filter;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionCategory;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.ActionCategoryHelper;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.CompanyHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.database.wrappers.ActionCategoryWrapper;
import com.quaritra.compliance.android.database.wrappers.ResponsibleWrapper;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.services.ActionService;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.BushTreeMapper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.TreeNode;
import com.google.common.base.Strings;

import java.util.List;

public class ResponsibleWrapperAdapter extends BushTreeAdapter {

  public ResponsibleWrapperAdapter(Context context, DataBundle dataBundle) {
    super(context, dataBundle);
    // The filter is installed before the first update() builds and sets the tree.
    setDataFilter(new UsersFilter());
    update();
  }

  /**
   * Replaces the filter with a fresh one, whose constraint starts as null and so accepts every
   * node.
   */
  public void setDataFilter() {
    setDataFilter(new UsersFilter());
  }

  @Override
  public void update() {
    Action action = ActionHelper.getObjectFromBundle(dataBundle);
    // Runs before getResponsibilities is given the bundle, so that call sees the auditee and
    // category taken from the action.
    extractToDataBundle(action);
    Company company = CmoApplication.getInstance().getCompany();
    List<ResponsibleWrapper> responsibles = ActionService.getResponsibilities(dataBundle);
    BushTree bushTree = new BushTree(responsibles);
    setBushTree(bushTree);
    selectValidItem(responsibles, company, action);
  }

  /**
   * Fills in only what the bundle lacks, so values already chosen there win. A category id of null
   * or 0 leaves the category unset. An id of -2 builds an unsaved category labelled with the
   * plural "all" name instead of querying the database, and any other id is loaded by id.
   */
  private void extractToDataBundle(Action action) {
    if (action == null) {
      return;
    }
    if (AuditeeHelper.getObjectFromBundle(dataBundle) == null) {
      if (!Strings.isNullOrEmpty(action.auditeeId)) {
        Auditee auditee = AuditeeHelper.getInstance().queryForId(action.auditeeId);
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);
      }
    }
    if (ActionCategoryWrapper.getObjectFromBundle(dataBundle) == null) {
      if (action.actionCategoryId != null && action.actionCategoryId != 0) {
        ActionCategoryWrapper actionCategoryWrapper;
        if (action.actionCategoryId == -2) {
          ActionCategory category = new ActionCategory();
          category.actionCategoryId = -2L;
          CustomNameFormatter formatter = new CustomNameFormatter(context.getResources());
          category.categoryName = formatter.formatPlural(R.string.all, CustomNames.ACTION);
          actionCategoryWrapper = new ActionCategoryWrapper(category);
        } else {
          ActionCategory category = ActionCategoryHelper.getInstance().queryForId(action.actionCategoryId);
          actionCategoryWrapper = new ActionCategoryWrapper(category);
        }
        ActionCategoryWrapper.putObjectToBundle(dataBundle, actionCategoryWrapper);
      }
    }
  }

  /**
   * Company and action must be non-null here. The resolved wrapper, which may be null, always
   * overwrites the responsible in the bundle.
   */
  private void selectValidItem(List<ResponsibleWrapper> responsibles, Company company, Action action) {
    ResponsibleWrapper responsibleWrapper;
    if (company.isUserResponsible()) {
      responsibleWrapper = getResponsibleUser(responsibles, action.responsibleUserId);
    } else {
      responsibleWrapper = getResponsibleCompany(responsibles, action.responsibleCompanyId);
    }
    ResponsibleWrapper.putObjectToBundle(dataBundle, responsibleWrapper);
  }

  /**
   * Returns the list's own wrapper when the id is found, so the selection is a node of the tree.
   * Otherwise it wraps the user loaded by id, so a responsible missing from the list is still kept
   * as the selection. A null id gives null.
   */
  private ResponsibleWrapper getResponsibleUser(List<ResponsibleWrapper> responsibles, Long responsibleId) {
    if (responsibleId == null) {
      return null;
    }
    for (ResponsibleWrapper responsible : responsibles) {
      // The ids are compared with equals, so a Long id matches by value.
      if (responsible.getId().equals(responsibleId)) {
        return responsible;
      }
    }
    UserHelper userHelper = UserHelper.getInstance();
    User user = userHelper.queryForId(responsibleId);
    return new ResponsibleWrapper(user);
  }

  /**
   * Same lookup as getResponsibleUser, but it falls back to a company loaded by id.
   */
  private ResponsibleWrapper getResponsibleCompany(List<ResponsibleWrapper> responsibles, Long responsibleId) {
    if (responsibleId == null) {
      return null;
    }
    for (ResponsibleWrapper responsible : responsibles) {
      if (responsible.getId().equals(responsibleId)) {
        return responsible;
      }
    }
    CompanyHelper companyHelper = CompanyHelper.getInstance();
    Company company = companyHelper.queryForId(responsibleId);
    return new ResponsibleWrapper(company);
  }

  private class UsersFilter extends Filter implements BushTreeMapper.Filter {
    private String constraint;

    /**
     * Filtering works by remapping tree positions through accept; no FilterResults are produced
     * and publishResults remaps and refreshes on the UI thread.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      return null;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // Stores the lowercased constraint that accept reads while mapPositions walks the tree.
      this.constraint = constraint.toString().toLowerCase();
      bushTreeMapper.mapPositions();
      notifyDataSetChanged();
    }

    @Override
    public boolean accept(TreeNode treeNode) {
      // Before any filtering the constraint is null, and every node is accepted.
      boolean isAcceptByText = (constraint == null || treeNode.toString().toLowerCase().contains(constraint));
      ResponsibleWrapper responsibleWrapper = (ResponsibleWrapper) treeNode;
      boolean isAcceptByUserLoginName = false;
      // Users can also match by login name; for example, "adm" accepts a user whose login contains
      // "adm" even when the displayed name does not.
      if (responsibleWrapper.isUser() && constraint != null) {
        // Both the constraint and the login name are compared lowercased.
        isAcceptByUserLoginName = responsibleWrapper.getUser().loginName.toLowerCase().contains(constraint);
      }
      return isAcceptByText || isAcceptByUserLoginName;
    }

  }
}
