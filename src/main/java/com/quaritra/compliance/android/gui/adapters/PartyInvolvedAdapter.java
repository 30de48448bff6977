/*
 * Shows a list of users in the platform's two-line row, one row per user in the given order, with
 * the name joined from first and last name and the e-mail line shown only when there is one. The
 * adapter keeps its own copy of the list, made when it is created and again on each updateAdapter
 * call, which also redraws every row.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.android.database.entities.User;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Users that can be added as party involved: name and, when known, e-mail. Row clicks are handled
 * by the RecyclerView's touch listener.
 */
public class PartyInvolvedAdapter extends RecyclerView.Adapter<PartyInvolvedAdapter.ViewHolder> {

    private List<User> users;

    public PartyInvolvedAdapter(List<User> users) {
        // Copied, so changes to the caller's list show only after updateAdapter.
        this.users = new ArrayList<>(users);
    }

    /**
     * The list is copied, so the caller may go on changing its own list.
     */
    public void updateAdapter(List<User> users) {
        this.users = new ArrayList<>(users);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User user = users.get(position);
        // Joined with a single space, so an empty last name leaves a trailing space.
        holder.name.setText(user.firstName + " " + user.lastName);
        // Both branches set visibility because a recycled holder may have hidden its e-mail line
        // for an earlier user.
        if (Strings.isNullOrEmpty(user.email)) {
            holder.email.setVisibility(View.GONE);
        } else {
            holder.email.setVisibility(View.VISIBLE);
            holder.email.setText(user.email);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView email;

        ViewHolder(View itemView) {
            super(itemView);
            // The two text views of the platform row layout inflated in onCreateViewHolder, looked
            // up once per holder.
            name = itemView.findViewById(android.R.id.text1);
            email = itemView.findViewById(android.R.id.text2);
        }
    }
}
