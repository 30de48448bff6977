/*
 * Lists the findings that match the tree, group, auditee and auditee type stored in the shared
 * DataBundle within a date range. Each row shows the finding's category, its text and three risk
 * scores, and users with the right permission can delete a finding after confirming.
 * filteredFindingsItems is assigned only in update, and getCount, getItem and getView all read it,
 * so update has to run before the list is shown. After loading, update fills in category names in
 * one batch. The row holder's delete handler calls back into removeFinding, which deletes the
 * finding, removes it from the list and refreshes the view.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingCategory;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.FindingCategoryHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.services.FindingService;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class FindingsAdapter extends BaseAdapter {
    private static final String TAG = FindingsAdapter.class.getSimpleName();

    /**
     * Used on every row to check whether the logged-in user has the AllowDeleteFinding right.
     */
    private final CmoApplication application = CmoApplication.getInstance();
    private final LayoutInflater inflater;
    /**
     * update reads the current selections from this bundle on each call, so a changed selection
     * takes effect on the next update.
     */
    private final DataBundle dataBundle;
    private List<Finding> filteredFindingsItems;
    /**
     * Stored by reference rather than copied, so changes the caller makes to this list apply to
     * later updates.
     */
    private List<String> excludedFindingIdList;
    private Context context;

    public FindingsAdapter(Fragment fragment,
                           DataBundle dataBundle,
                           List<String> excludedFindingIdList,
                           Context context) {
        this.excludedFindingIdList = excludedFindingIdList;
        LayoutInflater layoutInflater = null;
        // If no inflater can be obtained from the fragment's activity, the failure is only logged.
        try {
            layoutInflater = LayoutInflater.from(fragment.getActivity());
        } catch (Exception e) {
            Timber.d(e, "%s :cannot inflate findings adapter layout.", TAG);
        }
        this.inflater = layoutInflater;
        this.dataBundle = dataBundle;
        this.context = context;
    }

    @Override
    public int getCount() {
        return filteredFindingsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredFindingsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, and hasStableIds says so. After a removal, every row below the
        // removed one gets a new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is created on every call. A recycled convertView is reused as the root, but
        // its views are looked up and bound again each time.
        ViewHolder holder = new ViewHolder(convertView, parent);
        holder.initViews(filteredFindingsItems.get(position));
        return holder.root;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Runs from the confirm dialog. remove(Object) drops the first list element equal to the
     * finding that was tagged on the row, and notifyDataSetChanged then redraws the list.
     */
    private void removeFinding(Finding finding) {
        FindingService.deleteFinding(finding);
        filteredFindingsItems.remove(finding);
        notifyDataSetChanged();
    }

    public void update(Calendar startDate, Calendar endDate) {
        BushTree bushTree = GroupHelper.getBushTreeFromBundle(dataBundle);
        Group selectedGroup = GroupHelper.getObjectFromBundle(dataBundle);
        Auditee selectedAuditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        AuditeeType selectedType = AuditeeTypeHelper.getObjectFromBundle(dataBundle);

        // Replaces the whole list. The Calendar bounds are converted to Date through their
        // millisecond instant before the query.
        filteredFindingsItems =
                FindingHelper
                        .getInstance()
                        .getFindings(bushTree,
                                selectedGroup.groupId,
                                selectedAuditee.auditeeId,
                                selectedType.auditeeTypeId,
                                new Date(startDate.getTimeInMillis()),
                                new Date(endDate.getTimeInMillis()),
                                excludedFindingIdList);
        // With no findings there are no categories to look up, so the category query is skipped.
        if (filteredFindingsItems.isEmpty()) {
            return;
        }

        fillCategories();
    }

    /**
     * Sets categoryName on each loaded finding that has a category id, using a single queryByIDs
     * call for all distinct ids. For example, ids 4, 4, 7 and null give the set {4, 7}. That means
     * one query, and the finding without an id keeps its categoryName as it was.
     */
    private void fillCategories() {
        Set<Long> categoriesToFetch = new HashSet<>();
        for (Finding finding : filteredFindingsItems) {
            if (finding.findingCategoryId == null) {
                continue;
            }
            categoriesToFetch.add(finding.findingCategoryId);
        }
        if (categoriesToFetch.isEmpty()) {
            return;
        }
        List<FindingCategory> categories = FindingCategoryHelper.getInstance()
                .queryByIDs(categoriesToFetch);
        // Indexing by categoryId turns each finding's lookup into a single map get.
        Map<Long, FindingCategory> map = new HashMap<>();
        for (FindingCategory category : categories) {
            map.put(category.categoryId, category);
        }
        for (Finding finding : filteredFindingsItems) {
            if (finding.findingCategoryId == null) {
                continue;
            }
            finding.categoryName =
                    map.get(finding.findingCategoryId).categoryName;
        }
    }

    class ViewHolder {
        public final View root;
        @BindView(R.id.category)
        public TextView category;
        @BindView(R.id.finding)
        public TextView finding;
        @BindView(R.id.intrinsicScore)
        public TextView intrinsic;
        @BindView(R.id.targetScore)
        public TextView target;
        @BindView(R.id.residualScore)
        public TextView residual;
        @BindView(R.id.removeFinding)
        public ImageButton removeButton;
        @BindView(R.id.scoresColumn)
        public LinearLayout scoresWrapper;

        /**
         * item_finding is inflated only when there is no row to reuse. attachToRoot is false
         * because the list attaches the row itself.
         */
        public ViewHolder(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_finding, parent, false);
            }
            root = convertView;
            ButterKnife.bind(this, convertView);

            // INVISIBLE, unlike GONE, keeps the button's space, so rows without it line up with
            // rows that show it.
            if (!application.getLoggedInUser().isAllowTo("AllowDeleteFinding"))
                removeButton.setVisibility(View.INVISIBLE);
            scoresWrapper.setVisibility(View.VISIBLE);
        }

        public void initViews(final Finding item) {
            // Tagging the root lets any code that holds the row view get back to its finding.
            root.setTag(item);

            category.setText(item.categoryName);
            String findingText = item.findingText;
            finding.setText(findingText);

            // Each score shows its value on its own color when present. Otherwise it shows the NA
            // text with color 0, which is fully transparent, so a reused row does not keep the
            // previous finding's color.
            if (item.simpleRiskScore != null) {
                intrinsic.setText(item.simpleRiskScore.toString());
                intrinsic.setBackgroundColor(item.simpleRiskColor);
            } else {
                intrinsic.setText(context.getText(R.string.findingScoreNA));
                intrinsic.setBackgroundColor(0);
            }
            intrinsic.setVisibility(View.VISIBLE);

            if (item.rrRiskScore != null) {
                residual.setText(item.rrRiskScore.toString());
                residual.setBackgroundColor(item.rrRiskColor);
            } else {
                residual.setText(context.getText(R.string.findingScoreNA));
                residual.setBackgroundColor(0);
            }
            residual.setVisibility(View.VISIBLE);

            if (item.targetRiskScore != null) {
                target.setText(item.targetRiskScore.toString());
                target.setBackgroundColor(item.targetRiskColor);
            } else {
                target.setText(context.getText(R.string.findingScoreNA));
                target.setBackgroundColor(0);
            }
            target.setVisibility(View.VISIBLE);

            // The delete handler reads the finding back from this tag, and the tag is set only for
            // users allowed to delete.
            if (application.getLoggedInUser().isAllowTo("AllowDeleteFinding"))
                removeButton.setTag(item);
        }

        @OnClick(R.id.removeFinding)
        void onDeleteButtonClicked(final View removeButton) {
            // Only the positive button deletes. The negative button has no listener, so it just
            // closes the dialog.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warningRemoveFinding)
                    .setPositiveButton(android.R.string.yes,
                            (dialog, which) -> removeFinding((Finding) removeButton.getTag()))
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }
}
