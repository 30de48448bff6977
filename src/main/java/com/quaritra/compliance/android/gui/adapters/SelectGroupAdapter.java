/*
 * Shows groups as an indented tree in a RecyclerView, with an extra "all" group, text filtering
 * and clicks reported to the owning fragment. The constructor builds the default group, then
 * initBushTree connects a BushTreeMapper to a DataFilter, the group tree and the default node. It
 * also stores the list, the tree and the selected group in a private DataBundle. Rows are read
 * from the mapper's position maps, so the row count and contents follow the last mapping pass.
 * filterList starts the Filter, whose publishResults remaps positions and rebinds every row.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.fragments.SelectGroupFragment;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.BushTreeMapper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.TreeNode;

import java.util.List;
import java.util.Locale;

public class SelectGroupAdapter  extends RecyclerView.Adapter<SelectGroupAdapter.GroupViewHolder> {
    private List<Group> groupList;
    private BushTreeMapper bushTreeMapper;
    private BushTreeMapper.Filter dataFilter;
    private DataBundle dataBundle;
    private GroupClicked groupClicked;
    private Filter filter;
    /**
     * Extra group with id -2 and the plural "all" label; it is the mapper's default node and the
     * fallback selection.
     */
    private final Group defaultGroup;

    public interface GroupClicked {
        void onGroupClicked(Object group);
    }

    public SelectGroupAdapter(List<Group> groupList, SelectGroupFragment fragment){
        this.groupList = groupList;
        // The fragment receives every row click.
        this.groupClicked = fragment;
        CustomNameFormatter formatter = new CustomNameFormatter(fragment.getResources());
        defaultGroup = new Group();
        defaultGroup.groupId = -2L;
        defaultGroup.groupName = formatter.formatPlural(R.string.all, CustomNames.GROUP);
        initBushTree();
    }


    public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView txtTitle;
        private GroupClicked groupClickedListener;

        private GroupViewHolder(View itemView, GroupClicked groupClickedListener) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.select_group_text);
            itemView.setOnClickListener(this);
            this.groupClickedListener = groupClickedListener;
        }
        @Override
        public void onClick(View v) {
            // Reports the clicked node's id, not the node itself, looked up through the mapper's
            // current position map.
            groupClickedListener.onGroupClicked(getItemAtPosition(getAdapterPosition()).getId());
        }
    }

    /**
     * The mapper gets its filter and default node before the group tree replaces the initial empty
     * tree.
     */
    private void initBushTree(){
        dataBundle = new DataBundle();
        bushTreeMapper = new BushTreeMapper();
        setFilter();
        bushTreeMapper.setFilter(dataFilter);
        bushTreeMapper.setBushTree(new BushTree());
        bushTreeMapper.setDefaultTreeNode(defaultGroup);
        GroupHelper.putListToBundle(dataBundle, groupList);
        BushTree bushTree = new BushTree(groupList);
        GroupHelper.putBushTreeToBundle(dataBundle, bushTree);
        bushTreeMapper.setBushTree(bushTree);
        selectValidGroup();
    }

    /**
     * Keeps the selected group only if a group with its id is in the bundled list. Otherwise, or
     * when nothing is selected, the default group is stored.
     */
    private void selectValidGroup() {
        Group currentGroup = GroupHelper.getObjectFromBundle(dataBundle);
        if (currentGroup == null) {
            currentGroup = defaultGroup;
        }
        Boolean isNotValid = true;
        for (Group group : GroupHelper.getListFromBundle(dataBundle)) {
            if (group.groupId == currentGroup.groupId) {
                GroupHelper.putObjectToBundle(dataBundle, currentGroup);
                isNotValid = false;
                break;
            }
        }
        if (isNotValid) {
            GroupHelper.putObjectToBundle(dataBundle, defaultGroup);
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.group_list_item, parent, false);
        return new GroupViewHolder(view, groupClicked);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        // The mapper's level is the tree depth; for example, level 2 puts two tab characters
        // before the name.
        int level = bushTreeMapper.getLevelMap().get(position);
        String name = getIndent(level) + getName(position);
        holder.txtTitle.setText(name);
    }

    private TreeNode getItemAtPosition(int position) {
        return (TreeNode) bushTreeMapper.getTreeNodeMap().get(position);
    }

    private static String getIndent(int level) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < level; i++) {
            result.append("\t");
        }
        return result.toString();
    }

    @Override
    public int getItemCount() {
        // Counts only the positions mapped by the last mapping pass, so groups that were filtered
        // out are not rows.
        return bushTreeMapper.getTreeNodeMap().size();
    }

    public String getName(int position) {
        return getItemAtPosition(position).toString();
    }
    public Group getDefaultValue() {
        return defaultGroup;
    }

    /**
     * Creates a fresh DataFilter with no constraint and gives it to both the mapper and
     * filterList.
     */
    public void setFilter() {
        dataFilter = new DataFilter();
        bushTreeMapper.setFilter(dataFilter);
        filter = (Filter) dataFilter;
    }

    public void filterList(String filterText){
        // Android's Filter runs asynchronously. performFiltering returns null, and the work is
        // done in publishResults.
        filter.filter(filterText);

    }

    class DataFilter extends Filter implements BushTreeMapper.Filter {
        private String constraint;
        protected FilterResults performFiltering(CharSequence constraint) {
            return null;
        }
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Positions are remapped here on the UI thread, then the RecyclerView rebinds every
            // row.
            this.constraint = constraint.toString().toLowerCase(Locale.getDefault());
            bushTreeMapper.mapPositions();
            notifyDataSetChanged();
        }
        @Override
        public boolean accept(TreeNode treeNode) {
            // Case-insensitive substring test on the displayed name; a null constraint accepts
            // every node.
            return constraint == null || treeNode.toString().toLowerCase().contains(constraint);
        }
    };
}
