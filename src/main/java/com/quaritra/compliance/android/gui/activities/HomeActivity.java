/*
 * Runs the main screen, where a navigation drawer chooses which fragment fills R.id.container and
 * the home fragment sits beneath every pushed screen. Drawer clicks and back presses first check
 * isAnswerValueChanged, which IsAnswerValueChangedEvent posts on the application's event bus keep
 * up to date. While the open audit has unsaved answers, they show SaveAuditDialog; otherwise the
 * confirmed handlers pop back to home and push the chosen screen. A local auto-sync broadcast
 * opens a confirmation activity, and its result starts a sync in SyncFragment. Other activity
 * results merge edited links and attachments into the open audit's bundle or pass scanned barcodes
 * to the auditee details fragment.
 */
package com.quaritra.compliance.android.gui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.accounts.AccountProvider;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.android.gui.MediaHandler;
import com.quaritra.compliance.android.gui.adapters.NavigationItemsAdapter;
import com.quaritra.compliance.android.gui.dialogs.SaveAuditDialog;
import com.quaritra.compliance.android.gui.fragments.ActionsFragment;
import com.quaritra.compliance.android.gui.fragments.AuditeeDetailsFragment;
import com.quaritra.compliance.android.gui.fragments.AuditeesFragment;
import com.quaritra.compliance.android.gui.fragments.AuditsFragment;
import com.quaritra.compliance.android.gui.fragments.CompetenceFragment;
import com.quaritra.compliance.android.gui.fragments.DocumentsFragment;
import com.quaritra.compliance.android.gui.fragments.FindingsFragment;
import com.quaritra.compliance.android.gui.fragments.HomeFragment;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.gui.fragments.SyncFragment;
import com.quaritra.compliance.android.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;
import com.quaritra.compliance.android.gui.views.answers.GpsAnswerView;
import com.quaritra.compliance.android.interfaces.OnActionPickedListener;
import com.quaritra.compliance.android.interfaces.OnDocumentPickedListener;
import com.quaritra.compliance.android.interfaces.OnFindingPickedListener;
import com.quaritra.compliance.android.sync.SyncStatus;
import com.quaritra.compliance.android.sync.SyncType;
import com.quaritra.compliance.android.utils.App;
import com.quaritra.compliance.android.utils.AppSharedPreferences;
import com.quaritra.compliance.android.utils.CompetenceTableManager;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * SaveAuditDialog receives this activity, with a FromWhere value, whenever unsaved answers hold up
 * a back press or a drawer click, and the back-stack listener keeps the drawer highlight matched
 * to the fragment in the container.
 */
public class HomeActivity extends FragmentActivity implements
    FragmentManager.OnBackStackChangedListener, AdapterView.OnItemClickListener, ActivityWithConfirmedExit, ITaskLoaderListener {

  public static final String TAG = HomeActivity.class.getSimpleName() ;

  private ActionBarDrawerToggle drawerToggle;
  private DrawerLayout          drawerLayout;
  private ListView              drawerListItems;
  /**
   * Name resource id of the last clicked drawer item, kept in a field because onItemClickConfirmed
   * takes no arguments and must still know which screen was chosen.
   */
  private int                   clickedItem;
  private CompetenceTableManager competenceTableManager;
  private MediaHandler mediaHandler;

  /**
   * True while the open audit has unsaved answer changes. It is set from bus events in
   * isAnswerValueChange, set to true by a successful request 107 in onActivityResult, and cleared
   * by the false event that onBackPressedConfirmed posts.
   */
  boolean isAnswerValueChanged = false;
  EventBus    eventBus;
  /**
   * Public listeners that other code assigns; onActionPicked, onFindingPicked and onDocumentPicked
   * forward to them and do nothing while they are null.
   */
  public OnFindingPickedListener  findingPickedListener;
  public OnActionPickedListener   actionPickedListener;
  public OnDocumentPickedListener documentPickedListener;
  NavigationItemsAdapter navigationItemsAdapter;
  /**
   * Static list of sync ids the user confirmed, shared by all instances, created empty again in
   * every onCreate and appended to on a successful request 111.
   */
  public static ArrayList<Integer> arrayListSyncID = null ;

  public static void startActivity(final Context context) {
    context.startActivity(new Intent(context, HomeActivity.class));
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);

    mediaHandler = new MediaHandler(this);

    // set up the drawer's list view with items and click listener
    navigationItemsAdapter = new NavigationItemsAdapter(this);
    drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
    drawerListItems = (ListView)findViewById(R.id.drawerListItems);
    drawerListItems.setAdapter(navigationItemsAdapter);
    // Position 0 is checked at first; onBackStackChanged later moves the check to the item of
    // whichever fragment is shown.
    drawerListItems.setItemChecked(0, true);
    drawerListItems.setOnItemClickListener(this);

    // android.R.id.home is the id for menu item (hamburger) that opens drawer
    final ImageView homeIcon = (ImageView)findViewById(android.R.id.home);

    homeIcon.setPadding(10, 0, 7, 0);
    // The same string resource serves as both the open and the close description of the drawer
    // toggle.
    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.homeScreenOpenDrawer,
        R.string.homeScreenOpenDrawer);
    // As a drawer listener, the toggle learns of drawer slides and openings so its icon stays in
    // step with the drawer.
    drawerLayout.addDrawerListener(drawerToggle);

    eventBus =
        CmoApplication.getInstance().getEventBus();

    final FragmentManager fragmentManager = HomeActivity.this.getSupportFragmentManager();
    // Registered before any fragment transaction so every back-stack change updates the drawer
    // highlight; onDestroy removes it again.
    fragmentManager.addOnBackStackChangedListener(this);

    // Home is the base of the container; popBackStackToHomeFragment returns to it by popping every
    // back-stack entry.
    HomeFragment.replaceWithFragment(fragmentManager, R.id.container);
    Activities.showHome(this);

    // Listens for the local "autoSyncBroadCastAlert" action until onDestroy unregisters the
    // receiver.
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("autoSyncBroadCastAlert"));
    arrayListSyncID = new ArrayList<Integer>() ;

    // After a failed full sync the sync screen opens at start, pushed above home once the stack
    // has been cleared.
    if (ApplicationSettings.getInstance(CmoApplication.getInstance()).getLastSyncStatus(SyncType.FULL) == SyncStatus.FAILURE) {
      popBackStackToHomeFragment(fragmentManager);
      SyncFragment.replaceWithFragment(fragmentManager, R.id.container);
    }
  }

  // asks once per sync id whether an announced auto sync should run
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Broadcasts that arrive while the app is in the background are dropped, so no confirmation
      // screen opens then and the id stays unflagged.
      if (!App.isAppIsInBackground(getApplicationContext())) {
        // Without an ID extra the id is 0, and it is flagged and asked about like any other id.
        int syncId = intent.getIntExtra("ID", 0);
        Fragment fragment =
              getSupportFragmentManager().findFragmentById(R.id.container);

          // If the sync screen is shown and already syncing, nothing is asked and the id is not
          // flagged, so a later broadcast with the same id can still ask.
          if (fragment instanceof SyncFragment) {
            SyncFragment syncFragment = (SyncFragment) fragment;
            if (!syncFragment.isSyncInProcess()) {
              AppSharedPreferences sharedPreference = new AppSharedPreferences(getApplicationContext());
              String id = Integer.toString(syncId);
              if (!sharedPreference.getBooleanPrefs(id)) {
                Intent intentc = new Intent(HomeActivity.this, AutoSyncConfirmationActivity.class);
                intentc.putExtra("ID", syncId);
                startActivityForResult(intentc, 111);
                // The flag is stored right after launching, whatever the user answers, so a second
                // broadcast for id 5 finds key "5" true and opens no further confirmation.
                sharedPreference.setBooleanPrefs(id, true);
              }
            }
          } else {
            AppSharedPreferences sharedPreference = new AppSharedPreferences(getApplicationContext());
            String id = Integer.toString(syncId);
            if (!sharedPreference.getBooleanPrefs(id)) {
              Intent intentc = new Intent(HomeActivity.this, AutoSyncConfirmationActivity.class);
              intentc.putExtra("ID", syncId);
              startActivityForResult(intentc, 111);
              sharedPreference.setBooleanPrefs(id, true);
            }
          }
      }
    }
  };

  /**
   * Pops the first back-stack entry inclusively, which also removes every entry above it and
   * leaves only what was added without the back stack; an empty stack is left alone. The pop is
   * queued rather than run at once, so a transaction committed just after it runs after the pop.
   */
  public static void popBackStackToHomeFragment(
      final FragmentManager fragmentManager) {
    if (fragmentManager.getBackStackEntryCount() > 0) {
      final FragmentManager.BackStackEntry firstEntry =
          fragmentManager.getBackStackEntryAt(0);
      fragmentManager.popBackStack(firstEntry.getId(),
          FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registered in onStart but unregistered only in onDestroy, so bus events still reach the
    // activity while it is stopped.
    eventBus.register(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs the highlight lookup on every resume as well as on back-stack changes.
    onBackStackChanged();
  }

  @Override
  protected void onPostCreate(final Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    drawerToggle.syncState(); // this call is needed
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    eventBus.unregister(this);

    final FragmentManager fragmentManager =
        HomeActivity.this.getSupportFragmentManager();
    fragmentManager.removeOnBackStackChangedListener(this);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
  }

  @Override
  public void onLoadFinished(final Object result) {
    // Only String results are logged; null and other types are ignored.
    if (result != null) {
      if (result instanceof String) {
        Timber.d("task result: " + result);
      }
    }
  }

  @Override
  public void onCancelLoad() {
    Timber.d("task canceled");
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The toggle consumes the hamburger item and opens or closes the drawer; any other item goes
    // to the default handling.
    return drawerToggle.onOptionsItemSelected(item)
        || super.onOptionsItemSelected(item);

  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public void onBackPressedConfirmed() {
    eventBus.post(new IsAnswerValueChangedEvent(false));
    super.onBackPressed();
  }

  /**
   * Chooses by the fragment in the container. An audit with unsaved answers gets the save dialog,
   * the sync screen releases its wake lock first, and any other screen goes back while the stack
   * has entries or asks before leaving at the root.
   */
  @Override
  public void onBackPressed() {
    final Fragment fragmentHome =
        getSupportFragmentManager().findFragmentById(R.id.container);
    if (fragmentHome instanceof PerformAuditFragment) {
      if (isAnswerValueChanged) {
        AuditBundle auditBundle =
            ((PerformAuditFragment)fragmentHome).getAuditBundle();
        new SaveAuditDialog().show(getSupportFragmentManager(), this,
            SaveAuditDialog.FromWhere.BACK, auditBundle);
      } else {
        super.onBackPressed();
      }
    } else if (fragmentHome instanceof SyncFragment) {
      ((SyncFragment) fragmentHome).releaseWakeLock();
      super.onBackPressed();
    } else {
      if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
        super.onBackPressed();
      } else {
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
            .setMessage("Are you sure you want to exit CMO?")
            .setCancelable(false)
            .setPositiveButton(getResources()
                .getString(R.string.commonYes),
                (dialog, which) -> {
                  // At the root, Yes finishes this activity together with those below it in the
                  // task and brings the launcher's home screen forward instead of only closing
                  // this screen.
                  Intent startMain = new Intent(Intent.ACTION_MAIN);
                  startMain.addCategory(Intent.CATEGORY_HOME);
                  startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  finishAffinity();
                  startActivity(startMain);

                })
            .setNegativeButton(getResources().getString(R.string.no), null)
            .show();
      }
    }
  }

  @Override
  public void onBackStackChanged() {
    // change selected item in list view based on the fragment that is
    // currently shown
    final Fragment fragmentHome =
        getSupportFragmentManager().findFragmentById(R.id.container);

    // Stays 0 for fragments that have no drawer item, such as PerformAuditFragment; indexOf
    // returns -1 when the adapter's list lacks the item.
    int drawerSelectedIndex = 0;
    if (fragmentHome instanceof HomeFragment) {
      drawerSelectedIndex = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.HOME.getContent());
    }else if (fragmentHome instanceof AuditsFragment) {
      drawerSelectedIndex = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.AUDITS.getContent());
    } else if (fragmentHome instanceof CompetenceFragment) {
      drawerSelectedIndex = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.COMPETENCE.getContent());
    } else if (fragmentHome instanceof ActionsFragment) {
      drawerSelectedIndex = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.ACTIONS.getContent());
    } else if (fragmentHome instanceof FindingsFragment) {
      drawerSelectedIndex = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.FINDINGS.getContent());
    } else if (fragmentHome instanceof AuditeesFragment) {
      drawerSelectedIndex = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.AUDITEES.getContent());
    } else if (fragmentHome instanceof SyncFragment) {
      drawerSelectedIndex = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.SYNC.getContent());
    } else if (fragmentHome instanceof DocumentsFragment) {
      drawerSelectedIndex = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.DOCUMENTS.getContent());
    }
    drawerListItems.setItemChecked(drawerSelectedIndex, true);
  }

  @Override
  public void onItemClick(final AdapterView<?> adapterView, final View view,
      final int position, final long l) {

    final FragmentManager supportFragmentManager =
        getSupportFragmentManager();
    // Stored for onItemClickConfirmed, which may run now or after the save dialog.
    clickedItem = navigationItemsAdapter.drawerItems.get(position).nameResource;

    // Looked up by tag, so the audit is still found when another screen has been pushed above it.
    final Fragment fragmentPerformAudit =
        supportFragmentManager.findFragmentByTag(PerformAuditFragment.TAG);
    if (fragmentPerformAudit != null) {
      if (isAnswerValueChanged) {
        AuditBundle auditBundle =
            ((PerformAuditFragment)fragmentPerformAudit).getAuditBundle();
        new SaveAuditDialog().show(supportFragmentManager, this,
            SaveAuditDialog.FromWhere.DRAWER, auditBundle);
      } else {
        onItemClickConfirmed();
      }
    } else {
      onItemClickConfirmed();
    }
    // The drawer closes in every case, including when the save dialog is shown.
    drawerLayout.closeDrawer(drawerListItems);
  }

  @Override
  public void onItemClickConfirmed() {
    final FragmentManager supportFragmentManager =
        getSupportFragmentManager();

    // Compared against each item's name resource. Every screen choice except Settings first pops
    // to home, so the new screen replaces whatever was pushed before. Settings starts a separate
    // activity and leaves the stack as it is, and an id that matches no item does nothing.
    if (clickedItem == HomeScreenItem.HOME.getContent().nameResource) {
      popBackStackToHomeFragment(supportFragmentManager);
    } else if (clickedItem == HomeScreenItem.AUDITS.getContent().nameResource) {
      popBackStackToHomeFragment(supportFragmentManager);

      AuditsFragment.replaceWithFragment(
          supportFragmentManager, R.id.container);
    } else if (clickedItem == HomeScreenItem.ACTIONS.getContent().nameResource) {
      popBackStackToHomeFragment(supportFragmentManager);

      ActionsFragment.replaceWithFragment(
          supportFragmentManager, R.id.container);
    } else if (clickedItem == HomeScreenItem.COMPETENCE.getContent().nameResource) {
      popBackStackToHomeFragment(supportFragmentManager);

      CompetenceFragment.replaceWithFragment(
          supportFragmentManager, R.id.container);
    } else if (clickedItem == HomeScreenItem.FINDINGS.getContent().nameResource) {
      popBackStackToHomeFragment(supportFragmentManager);

      FindingsFragment.replaceWithFragment(
          supportFragmentManager, R.id.container);
    } else if (clickedItem == HomeScreenItem.AUDITEES.getContent().nameResource) {
      popBackStackToHomeFragment(supportFragmentManager);

      AuditeesFragment.replaceWithFragment(
        supportFragmentManager, R.id.container);
    } else if (clickedItem == HomeScreenItem.SYNC.getContent().nameResource) {
      popBackStackToHomeFragment(supportFragmentManager);

      SyncFragment.replaceWithFragment(
          supportFragmentManager, R.id.container);
    } else if (clickedItem == HomeScreenItem.SETTINGS.getContent().nameResource) {
      SettingsActivity.startActivity(this);
    } else if (clickedItem == HomeScreenItem.LOGOUT.getContent().nameResource) {
      popBackStackToHomeFragment(supportFragmentManager);
      // The stack is popped before the warning, so home stays shown even if the user declines.
      showLogoutWarning();
    } else if (clickedItem == HomeScreenItem.DOCUMENTS.getContent().nameResource) {
      popBackStackToHomeFragment(supportFragmentManager);
      DocumentsFragment.replaceWithFragment(
          supportFragmentManager, R.id.container);
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    // On success, request 107 marks answers as changed and merges link and attachment changes into
    // the open audit. The media handler then gets the result whatever the result code.
    if (requestCode == 107) {
      if (RESULT_OK == resultCode) {
        isAnswerValueChanged = true;
        putModifiedAttachmentsToBundle(data);
      }
      mediaHandler.consumeResult(requestCode, resultCode, data, this);
    }
    // A successful request 9867 passes the Barcode extra to the auditee details fragment, if that
    // fragment is present.
    if (requestCode
        == 9867) {
      if (RESULT_OK == resultCode) {
        final AuditeeDetailsFragment auditeeDetailsFragment =
            (AuditeeDetailsFragment)
                getSupportFragmentManager().findFragmentByTag(
                    AuditeeDetailsFragment.TAG);
        if (auditeeDetailsFragment != null) {
          final Barcode barcode = data.getParcelableExtra("Barcode");
          auditeeDetailsFragment.consumeBarcode(barcode);
        }
      }
    }
    // auto sync confirmed by the user
    if (requestCode == 111) {
      if (RESULT_OK == resultCode) {
        // The result intent must carry the id as ID; without it 0 is recorded.
        arrayListSyncID.add(data.getIntExtra("ID", 0));

        Fragment fragment =
            getSupportFragmentManager()
                .findFragmentById(R.id.container);

        // A sync already running on the shown sync screen is not started again; any other screen
        // is replaced by the sync screen, which then starts syncing.
        if (fragment instanceof SyncFragment) {
          SyncFragment syncFragment = (SyncFragment) fragment;
          if (!syncFragment.isSyncInProcess()) {
            syncFragment.startSync();
          }
        } else {
          SyncFragment.replaceFragmentAndStartSync(getSupportFragmentManager(), R.id.container);
        }
      }
    }

    // Called last, after this activity's own handling of the three request codes.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // GPS answers ask for location permissions with codes 201 to 203.
    GpsAnswerView.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Merges the result's link and attachment lists into four maps of the audit bundle, keyed by the
   * entity id extra. Nothing changes unless the audit screen is in the container and the intent
   * has extras.
   */
  private void putModifiedAttachmentsToBundle(Intent intent) {

    final Fragment fragmentHome = getSupportFragmentManager()
        .findFragmentById(R.id.container);
    if (fragmentHome instanceof PerformAuditFragment) {
      AuditBundle auditBundle =
          ((PerformAuditFragment)fragmentHome).getAuditBundle();
      Bundle extras = intent.getExtras();
      if (extras == null) {
        return;
      }

      // A missing key leaves its list null, and the matching map is then left untouched.
      List<String> addedHyperlinks =
          extras.containsKey("NEW_HYPERLINKS") ?
                extras.getStringArrayList("NEW_HYPERLINKS") : null;
      List<String> removedHyperlinks =
          extras.containsKey("REMOVED_HYPERLINKS") ?
              extras.getStringArrayList("REMOVED_HYPERLINKS") : null;
      List<String> addedAttachments =
          extras.containsKey("NEW_ATTACHMENTS") ?
              extras.getStringArrayList("NEW_ATTACHMENTS") : null;
      List<String> removedAttachments =
          extras.containsKey("REMOVED_ATTACHMENTS") ?
              extras.getStringArrayList("REMOVED_ATTACHMENTS") : null;
      String entityUID = extras.containsKey("com.quaritra.compliance.android.intent.extra.ENTITY_ID") ?
            extras.getString("com.quaritra.compliance.android.intent.extra.ENTITY_ID") : null;


      // Appends to the entity's list, creating it if absent: entity "A" holding one link plus two
      // new links ends with three. Removals are appended to the separate removed maps and are not
      // taken out of the added ones.
      if (addedHyperlinks != null) {

        // Add new link
        if (auditBundle.getAddedHyperlinkIds().get(entityUID) == null) {
          auditBundle.getAddedHyperlinkIds().put(entityUID, new ArrayList<String>());
        }
        for (String link : addedHyperlinks) {
          auditBundle.getAddedHyperlinkIds().get(entityUID).add(link);
        }
      }

      if (removedHyperlinks != null) {

        // Remove link
        if (auditBundle.getRemovedHyperlinkIds().get(entityUID) == null) {
          auditBundle.getRemovedHyperlinkIds().put(entityUID, new ArrayList<String>());
        }
        for (String link : removedHyperlinks) {
          auditBundle.getRemovedHyperlinkIds().get(entityUID).add(link);
        }
      }

      if (addedAttachments != null) {

        // Add new attachment
        if (auditBundle.getAddedAttachmentIds().get(entityUID) == null) {
          auditBundle.getAddedAttachmentIds().put(entityUID, new ArrayList<String>());
        }
        for (String attachment : addedAttachments) {
          auditBundle.getAddedAttachmentIds().get(entityUID).add(attachment);
        }
      }
      if (removedAttachments != null) {

        // Remove attachment
        if (auditBundle.getRemovedAttachmentIds().get(entityUID) == null) {
          auditBundle.getRemovedAttachmentIds().put(entityUID, new ArrayList<String>());
        }
        for (String attachment : removedAttachments) {
          auditBundle.getRemovedAttachmentIds().get(entityUID).add(attachment);
        }
      }
    }
  }

  private void showLogoutWarning() {
    new AlertDialog.Builder(this)
        .setTitle(R.string.warning)
        .setMessage(R.string.warningLogout)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Yes writes the remember-credentials value read from AccountProvider.getInstance into
            // the application's account provider, then opens login and finishes this activity.
            if (AccountProvider.getInstance(HomeActivity.this).isRememberCredentials()) {
              CmoApplication.getAccountProvider().setRememberCredentials(true);
            } else {
              CmoApplication.getAccountProvider().setRememberCredentials(false);
            }
            LoginActivity.startActivity(HomeActivity.this);
            HomeActivity.this.finish();
          }
        })
        .setNegativeButton(android.R.string.no, null).show();
  }

  /**
   * Copies each posted value into isAnswerValueChanged; posts arrive only between registration in
   * onStart and unregistration in onDestroy.
   */
  @Subscribe
  public void isAnswerValueChange(IsAnswerValueChangedEvent
                                  isAnswerValueChangedEvent) {
    isAnswerValueChanged  = isAnswerValueChangedEvent.getValue();
  }

  public CompetenceTableManager getCompetenceTableManager() {
    return competenceTableManager;
  }

  public void setCompetenceTableManager(CompetenceTableManager competenceTableManager) {
    this.competenceTableManager = competenceTableManager;
  }

  /**
   * Forwards the pick to whichever listener a screen assigned, and drops it when none is set.
   */
  public void onActionPicked(String uid) {
    if (actionPickedListener == null) {return;}
    actionPickedListener.onActionPicked(uid);
  }

  public void onFindingPicked(String uid) {
    if (findingPickedListener == null) {return;}
    findingPickedListener.onFindingPicked(uid);
  }

  public void onDocumentPicked(long id) {
    if (documentPickedListener == null) {return;}
    documentPickedListener.onDocumentPicked(id);
  }

  /**
   * Builds a new adapter so the drawer items are recomputed. The field is replaced too, because
   * onItemClick and onBackStackChanged read positions from it, and setAdapter clears the checked
   * item until the next back-stack change or resume.
   */
  public void refreshLeftDrawer() {

    // set up the drawer's list view with items and click listener
    navigationItemsAdapter = new NavigationItemsAdapter(this);
    drawerListItems.setAdapter(navigationItemsAdapter);

  }

}
