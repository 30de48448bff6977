/*
 * Supplies finding categories as a tree for a category picker, driven by a shared DataBundle.
 * update loads the categories for the question in the bundle, preferring an audit question over a
 * plain question, or all of the logged-in user's categories when neither is present. It then
 * stores that list in the bundle and rebuilds the tree. Last, it makes sure the bundle holds a
 * selected category. The constructor registers an extra all-categories entry as the mapper's
 * default node before the first update.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingCategory;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.helpers.FindingCategoryHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.helpers.QuestionHelper;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * DataBundle should have any Question, any Finding and Selected Category
 * */
public class FindingCategoryAdapter extends BushTreeAdapter {
  /**
   * One instance per adapter, reused as the fallback selection whenever neither the bundle nor the
   * finding names a category.
   */
  private final FindingCategory defaultCategory = new FindingCategory();

  public FindingCategoryAdapter(Context context, DataBundle dataBundle) {
    super(context, dataBundle);
    defaultCategory.categoryId = -2L;
    defaultCategory.categoryName = context.getString(R.string.findingDialogAllCategories);
    // Registered before update runs so the all-categories entry is in place when the first tree is
    // set.
    bushTreeMapper.setDefaultTreeNode(defaultCategory);
    update();
  }

  @Override
  public void update() {
    AuditQuestion auditQuestion = AuditQuestionHelper.getObjectFromBundle(dataBundle);
    Question question = QuestionHelper.getObjectFromBundle(dataBundle);
    FindingCategoryHelper categoryHelper = FindingCategoryHelper.getInstance();
    User user = CmoApplication.getInstance().getLoggedInUser();
    List<FindingCategory> categories;
    if(auditQuestion != null || question != null) {
      // When both are present, the audit question's question id wins over the plain question's.
      categories = categoryHelper.getByQuestionAndUser(auditQuestion == null
          ? question.questionId : auditQuestion.questionId, user);
    } else {
      categories = categoryHelper.getByUser(user);
    }
    if (categories.size() <= 0) {
      categories = new ArrayList<>();
    }
    FindingCategoryHelper.putListToBundle(dataBundle, categories);
    setBushTree(new BushTree(categories));
    // Runs after the tree is rebuilt so the bundle ends each update with a selected category.
    setValidCategory();
  }

  private void setValidCategory() {
    FindingCategory category = FindingCategoryHelper.getObjectFromBundle(dataBundle);
    Finding finding = FindingHelper.getObjectFromBundle(dataBundle);
    // Selection order: a category already in the bundle is kept. Otherwise the finding's category
    // id is looked up. If the finding has none, the all-categories default is used. A Finding must
    // be in the bundle whenever no category is.
    if(category == null && finding.findingCategoryId == null) {
      category = defaultCategory;
    } else if(category == null) {
      category = FindingCategoryHelper.getInstance().queryForId(finding.findingCategoryId);
    }
    FindingCategoryHelper.putObjectToBundle(dataBundle, category);
  }
}
