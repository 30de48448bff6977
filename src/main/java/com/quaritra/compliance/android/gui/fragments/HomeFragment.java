/*
 * Home screen listing the app's main sections, together with logos, the logged-in user's name, a
 * roles button and a bulletin list. onAttach creates the HomeScreenAdapter once. onResume does the
 * rest on each resume: it registers with the event bus, loads logos from stored preference names,
 * sets the versioned title, binds the section list and refreshes the bulletins. Tapping a section
 * checks the matching drawer entry and replaces the container with that section's fragment. A
 * RefreshHomeItemEvent rebuilds the items, the adapter and the drawer.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Bulletin;
import com.quaritra.compliance.android.database.helpers.BulletinHelper;
import com.quaritra.compliance.android.events.RefreshHomeItemEvent;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.adapters.BulletinAdapter;
import com.quaritra.compliance.android.gui.adapters.HomeScreenAdapter;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.formatters.RolesFormatter;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;
import com.quaritra.compliance.android.utils.AppSharedPreferences;
import com.quaritra.compliance.android.utils.FileUtils;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.List;

public class HomeFragment extends ListFragment {
    /**
     * This tag is used when the fragment is placed in the container.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    private ImageView applicationLogo;
    private ImageView companyLogo;
    private HomeScreenAdapter adapter;
    /**
     * Taken from the application at construction, so CmoApplication must be ready before this
     * fragment is created.
     */
    private EventBus eventBus = CmoApplication.getInstance().getEventBus();
    private Activity activity;
    private AlertDialogs alertDialogs = new AlertDialogs();
    /**
     * Records whether bulletins were empty at the previous refresh, so visibility changes only
     * when that state flips. It starts true so that the first non-empty load shows the list.
     */
    private boolean wasEmpty = true;
    /**
     * Set when registration happens, so onDestroy unregisters only a fragment that was registered.
     */
    private boolean registered;

    private ListView listView;

    public static void replaceWithFragment(FragmentManager fm, int container) {
        Fragment fragment = new HomeFragment();
        Fragments.replace(fm, container, fragment, TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        applicationLogo = view.findViewById(R.id.applicationLogo);
        companyLogo = view.findViewById(R.id.companyLogo);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, because the username, roles button, bulletins and
        // drawer views are all looked up through it.
        activity = (Activity) context;
        // The adapter is created only when absent, so it survives reattachment.
        if (adapter == null) {
            adapter = new HomeScreenAdapter(activity);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            setHasOptionsMenu(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers so that isRefreshHomeItem receives RefreshHomeItemEvent.
        eventBus.register(this);
        registered = true;
        setEnvAndCompLogo();
        CmoApplication app = CmoApplication.getInstance();

        String manifestTitle;
        // getVersion may throw NameNotFoundException; in that case the title stays as it was and
        // the stack trace is printed.
        try {
            manifestTitle = getString(R.string.appNameToDisplay,
                    app.getVersion());
            activity.setTitle(manifestTitle);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final CustomNameFormatter customNameFormatter = new CustomNameFormatter(getResources());
        // These views belong to the activity's layout, not to this fragment's view, so they are
        // found through activity.
        TextView textView = activity.findViewById(R.id.username);
        textView.setText(customNameFormatter.formatLoggedInUserFullName());


        Button showRolesButton = activity.findViewById(R.id.showRoles);
        final View.OnClickListener onClickListener;
        onClickListener = new SyncShowRolesClickedListener();
        showRolesButton.setOnClickListener(onClickListener);

        listView = getListView();
        listView.setAdapter(adapter);
        refreshBulletins();
    }

    @Override
    public void onDestroy() {
        if (registered) {
            eventBus.unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Bulletins are queried before the list is checked, and the method returns early if the
     * activity has no bulletins list. Example: previous refresh empty, now two bulletins, so the
     * list becomes visible, gets a new adapter and wasEmpty becomes false. A later refresh with
     * none hides the list and sets wasEmpty true.
     */
    private void refreshBulletins() {
        ListView listView = activity.findViewById(R.id.bulletins);
        List<Bulletin> bulletins = BulletinHelper.getInstance().getActualBulletins();
        if (listView == null) {
            return;
        }
        if (bulletins.isEmpty() && !wasEmpty) {
            listView.setVisibility(View.GONE);
        } else if (!bulletins.isEmpty() && wasEmpty) {
            listView.setVisibility(View.VISIBLE);
        }

        if (!bulletins.isEmpty()) {
            listView.setAdapter(new BulletinAdapter(getContext(),
                    bulletins,
                    activity.findViewById(R.id.drawerLayout)));
            wasEmpty = false;
        } else {
            wasEmpty = true;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Items are matched to sections by comparing nameResource with each HomeScreenItem
        // constant. An item that matches none only checks its drawer entry.
        final HomeScreenItem.Content content = (HomeScreenItem.Content) adapter.getItem(position);
        FragmentManager fm = getParentFragmentManager();
        ListView drawerMenu = activity.findViewById(R.id.drawerListItems);
        // The index comes from the adapter's homeItems list and is used to check the same position
        // in the drawer list.
        int checkedItem = adapter.homeItems.indexOf(content);
        drawerMenu.setItemChecked(checkedItem, true);
        if (content.nameResource == HomeScreenItem.ACTIONS
                .getContent().nameResource) {
            ActionsFragment.replaceWithFragment(fm, R.id.container);
        } else if (content.nameResource == HomeScreenItem.AUDITS.
                getContent().nameResource) {

            AuditsFragment.replaceWithFragment(fm, R.id.container);
        } else if (content.nameResource == HomeScreenItem.FINDINGS
                .getContent().nameResource) {

            FindingsFragment.replaceWithFragment(fm, R.id.container);
        } else if (content.nameResource == HomeScreenItem.AUDITEES
                .getContent().nameResource) {

            AuditeesFragment.replaceWithFragment(fm, R.id.container);
        } else if (content.nameResource == HomeScreenItem.COMPETENCE
                .getContent().nameResource) {

            CompetenceFragment.replaceWithFragment(fm, R.id.container);
        } else if (content.nameResource == HomeScreenItem.SYNC
                .getContent().nameResource) {

            SyncFragment.replaceWithFragment(fm, R.id.container);
        } else if (content.nameResource == HomeScreenItem.DOCUMENTS.getContent().nameResource) {
            DocumentsFragment.replaceWithFragment(fm, R.id.container);
        }
    }

    /**
     * Shows the user's roles, formatted by RolesFormatter, in a dialog whose button just cancels
     * it.
     */
    private class SyncShowRolesClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            alertDialogs.showRolesAlertDialog(getString(R.string.showRolesDialogTitle),
                    RolesFormatter.formatRoles(), activity, (dialog, which) -> dialog.cancel());
        }
    }

    /**
     * Each logo is replaced only when a name is stored and FileUtils returns a bitmap; otherwise
     * the layout's image stays.
     */
    private void setEnvAndCompLogo() {
        FileUtils fileUtils = new FileUtils();
        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(getContext());
        String applicationLogoName = appSharedPreferences.getStringPrefs("applicationLogo");
        Bitmap logoImage;
        if (!(applicationLogoName == null)) {
            logoImage = fileUtils.getLogo(applicationLogoName);
            if (!(logoImage == null)) {
                applicationLogo.setImageBitmap(logoImage);
            }
        }
        String companyLogoName = appSharedPreferences.getStringPrefs("companyLogo");
        if (!(companyLogoName == null)) {
            logoImage = fileUtils.getLogo(companyLogoName);
            if (!(logoImage == null)) {
                companyLogo.setImageBitmap(logoImage);
            }
        }
    }

    /**
     * Rebuilds the section items, installs a new adapter and refreshes the HomeActivity drawer.
     * listView is assigned in onResume, so this needs a prior resume.
     */
    @Subscribe
    public void isRefreshHomeItem(RefreshHomeItemEvent event) {
        HomeScreenItem.refreshHomeScreenItem();
        adapter = new HomeScreenAdapter(activity);
        ((HomeActivity) activity).refreshLeftDrawer();
        listView.setAdapter(adapter);
    }
}
