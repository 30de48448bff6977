/*
 * Presents a BushTree as a flat list. The BushTreeMapper holds maps from list position to tree
 * node, depth level and display index, and every count, item and row here is read from those maps.
 * DataFilter stores a lowercased constraint on the UI thread, then asks the mapper to rebuild its
 * maps with the filter it was given through setFilter, and refreshes the list. Subclasses supply
 * the tree through setBushTree and the filter through setDataFilter.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.BushTreeMapper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.TreeNode;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

/**
 * Basic adapter for {@link com.quaritra.compliance.android.utils.BushTree} data structure,
 * uses {@link BushTreeAdapter#createViewFromResource(int, View, ViewGroup, int)}
 * to represent data as canonical android list.
 *
 * {@link DataFilter} implements {@link BushTreeMapper.Filter} and filters nodes by their text.
 */
public abstract class BushTreeAdapter extends ChainedBaseAdapter {

    protected BushTreeMapper.Filter dataFilter;
    protected BushTreeMapper bushTreeMapper;
    private boolean showIndexes = false;

    BushTreeAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
        bushTreeMapper = new BushTreeMapper();
        // dataFilter is always null here, because subclass initialisers run after this
        // constructor; a real filter reaches the mapper only through setDataFilter.
        bushTreeMapper.setFilter(dataFilter);
        bushTreeMapper.setBushTree(new BushTree());
    }

    /**
     * This method return symbol multiplied level times. Used for showing level in list.
     */
    private static String getIndent(int level, String symbol) {
        // Repeats symbol level times, e.g. getIndent(2, "\t") gives two tabs and level 0 gives an
        // empty prefix.
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < level; i++) {
            indent.append(symbol);
        }
        return indent.toString();
    }

    /**
     * Keeps the field and the mapper's filter in step; getFilter returns this same object.
     */
    void setDataFilter(BushTreeMapper.Filter filter) {
        this.dataFilter = filter;
        bushTreeMapper.setFilter(dataFilter);
    }

    @Override
    public int getCount() {
        return bushTreeMapper.getTreeNodeMap().size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAtPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // String ids are hashed and Long or Integer ids are widened to long. A null id and a
        // missing node both yield Guava's hash of a one-element array holding null, which is 31.
        final TreeNode item = getItemAtPosition(position);
        if(item != null) {
            Object id = item.getId();
            if(id == null){
                return Objects.hashCode(id);
            }else if(id.getClass() == String.class){
                return Objects.hashCode(id);
            }else if(id.getClass() == Long.class || id.getClass() == Integer.class){
                return ((Number) id).longValue();
            }
            return (Long) id;
        }
        return Objects.hashCode(new Object[]{null});
    }

    @Override
    public Filter getFilter() {
        // The cast requires the filter passed to setDataFilter to also be an android Filter, as
        // DataFilter is.
        return (Filter) dataFilter;
    }

    public String getName(int position) {
        String name;

        if (showIndexes) {
            // With indexes on, the mapper's index for the position is prepended with a space, e.g.
            // index "1.2" and node "Kitchen" give "1.2 Kitchen".
            name = bushTreeMapper.getIndexMap().get(position) + " " + getItemAtPosition(position).toString();
        } else {
            name = getItemAtPosition(position).toString();
        }
        return name;
    }

    public int getItemPosition(TreeNode treeNode) {
        // The lookup is by the node's id in the current position map, so the node must be part of
        // the current mapping.
        return bushTreeMapper.getPositionMap().get(treeNode.getId());
    }

    public void setShowIndexes(boolean showIndexes) {
        this.showIndexes = showIndexes;
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView textView;

        if (convertView == null) {
            textView = (TextView) inflater.inflate(resource, parent, false);
        } else {
            textView = (TextView) convertView;
        }

        // Level drives both styling and indent: levels 0 and 1 are highlighted, 0 also larger,
        // deeper levels use primary text. The spinner's collapsed item always gets primary normal
        // text.
        Integer level = bushTreeMapper.getLevelMap().get(position);
        if (resource == android.R.layout.simple_spinner_item) {
            setTextAppearance(textView, R.color.text_primary, R.dimen.text_size_normal);
        } else {
            switch (level) {
                case 0:
                    setTextAppearance(textView, R.color.text_highlighted, R.dimen.text_size_large);
                    break;
                case 1:
                    setTextAppearance(textView, R.color.text_highlighted, R.dimen.text_size_normal);
                    break;
                default:
                    setTextAppearance(textView, R.color.text_primary, R.dimen.text_size_normal);
                    break;
            }
        }

        String name = getName(position);

        if (!Strings.isNullOrEmpty(name)) {
            // One tab per level. An empty name clears the text.
            String prefix = getIndent(level, "\t");
            textView.setText(prefix + name);
        } else {
            textView.setText("");
        }

        return textView;
    }

    protected void setBushTree(BushTree bushTree) {
        bushTreeMapper.setBushTree(bushTree);
    }

    private void setTextAppearance(TextView textView, int textColor, int textSize) {
        Resources resources = context.getResources();
        textView.setTextColor(resources.getColor(textColor));
        // The size is passed in pixels with the dimension's pixel value, so the density conversion
        // happens only once.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(textSize));
    }

    private TreeNode getItemAtPosition(int position) {
        return bushTreeMapper.getTreeNodeMap().get(position);
    }

    class DataFilter extends Filter implements BushTreeMapper.Filter {

        private String constraint;

        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            // Lowercased so matching is case-insensitive. Positions are remapped on the UI thread
            // in publishResults.
            Filter.FilterResults results = new Filter.FilterResults();
            results.values = charSequence.toString().toLowerCase();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // The constraint is stored before mapPositions runs, because accept reads it while the
            // positions are rebuilt.
            constraint = (String) filterResults.values;
            bushTreeMapper.mapPositions();
            notifyDataSetChanged();
        }

        @Override
        public boolean accept(TreeNode treeNode) {
            // A null constraint, as before any filtering, accepts every node; otherwise a node
            // matches when its lowercased text contains the constraint.
            return constraint == null || treeNode.toString().toLowerCase().contains(constraint);
        }
    }
}
