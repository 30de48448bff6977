/*
 * Shows comments in a list, one row each with the author's name, a long-format timestamp and the
 * note text. Author records are looked up from the database in notifyDataSetChanged and cached by
 * user id. getView then only reads from that cache, so the data must be notified before rows are
 * bound.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.interfaces.UniversalComment;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<UniversalComment> comments;
    /**
     * Cache of authors by user id; it is only ever added to, so each author is queried at most
     * once for the life of the adapter, even across comment lists.
     */
    private Map<Long, User> users = new HashMap<>();

    public CommentsAdapter(Context context, List<UniversalComment> comments) {
        this.inflater = LayoutInflater.from(context);
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null comment list counts as empty here, but notifyDataSetChanged iterates the list
        // directly.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAtPosition(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the comment's id through a null-safe hash, so a null id maps to 0.
        return Objects.hashCode(getItemAtPosition(i).getId());
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        UniversalComment comment = getItemAtPosition(position);
        ViewHolder holder = new ViewHolder(view, viewGroup);
        // The author comes from the cache filled in notifyDataSetChanged, not from a query made
        // while the row is bound.
        holder.user.setText(users.get(comment.getUserId()).toString());
        holder.time.setText(DateTimeFormatter.DATETIME_LONG_SHORT_FORMAT.format(comment.getLogDateTime()));
        holder.text.setText(comment.getNote());
        return holder.root;
    }

    private UniversalComment getItemAtPosition(int position){
        return Iterables.get(comments, position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Authors are loaded before the base class tells the views to redraw, so rows bound
        // afterwards find their user in the cache.
        for (UniversalComment comment : comments) {
            if(!users.containsKey(comment.getUserId())){
                users.put(comment.getUserId(), UserHelper.getInstance().queryForId(comment.getUserId()));
            }
        }
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        public final View root;
        public final TextView time;
        public final TextView user;
        public final TextView text;

        ViewHolder(View convertView, ViewGroup viewGroup){
            // A recycled row is reused as it is; its child views are looked up again on every
            // bind, because nothing is stored in the view's tag.
            root = convertView != null ? convertView : inflater.inflate(R.layout.item_comment, viewGroup, false);
            user = (TextView) root.findViewById(R.id.user);
            time = (TextView) root.findViewById(R.id.time);
            text = (TextView) root.findViewById(R.id.text);
        }
    }
}
