/*
 * Lists the four kinds of sync and, for each one, the modules it covers and the Worker that writes
 * its data. INIT and FULL cover the same modules except GROUPS, which only INIT includes. QUICK is
 * limited to audits, findings, actions, missing templates and bulletins, and DOCS to documents and
 * folders.
 */
package com.quaritra.compliance.android.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum SyncType {
  INIT, FULL, QUICK, DOCS;
  /**
   * Builds a new unmodifiable list on each call; its size sets the progress bar's maximum, for
   * example 12 for FULL and 2 for DOCS.
   */
  public List<SyncModule> modules() {
    switch (this) {
      case INIT: return createInitList();
      case FULL: return createFullList();
      case QUICK: return createQuickList();
      case DOCS: return createDocsList();
      default: throw new IllegalArgumentException(this.name() + " not implemented");
    }
  }

  /**
   * INIT and DOCS share the init worker, while FULL and QUICK share the quick worker and pass it
   * their own constant. The default branch can't be reached with the four constants declared here.
   */
  public Worker createWorker() {
    switch (this) {
      case INIT: return new InitSyncWorker();
      case FULL: return new QuickSyncWorker(FULL);
      case QUICK: return new QuickSyncWorker(QUICK);
      case DOCS: return new InitSyncWorker();
      default: throw new IllegalArgumentException(this.name() + " not implemented");
    }
  }

  private List<SyncModule> createInitList() {
    List<SyncModule> l = new ArrayList<SyncModule>();
    l.add(SyncModule.SETTINGS);
    l.add(SyncModule.GROUPS);
    l.add(SyncModule.DICTIONARY);
    l.add(SyncModule.QTEMPLATE);
    l.add(SyncModule.AUDITEE);
    l.add(SyncModule.AUDIT);
    l.add(SyncModule.ACTION);
    l.add(SyncModule.FINDINGS);
    // In this list missing templates come after findings; in the FULL list they come right after
    // templates.
    l.add(SyncModule.QTEMPLATE_MISSING);
    l.add(SyncModule.DOCUMENT);
    l.add(SyncModule.DOCUMENT_FOLDER);
    l.add(SyncModule.BULLETIN);
    l.add(SyncModule.COMPETENCE);
    return Collections.unmodifiableList(l);
  }

  private List<SyncModule> createFullList() {
    List<SyncModule> l = new ArrayList<SyncModule>();
    l.add(SyncModule.SETTINGS);
    l.add(SyncModule.DICTIONARY);
    l.add(SyncModule.QTEMPLATE);
    l.add(SyncModule.QTEMPLATE_MISSING);
    l.add(SyncModule.AUDITEE);
    l.add(SyncModule.AUDIT);
    l.add(SyncModule.ACTION);
    l.add(SyncModule.FINDINGS);
    l.add(SyncModule.DOCUMENT);
    l.add(SyncModule.DOCUMENT_FOLDER);
    l.add(SyncModule.COMPETENCE);
    l.add(SyncModule.BULLETIN);
    return Collections.unmodifiableList(l);
  }

  private List<SyncModule> createQuickList() {
    List<SyncModule> l = new ArrayList<SyncModule>();
    l.add(SyncModule.AUDIT);
    l.add(SyncModule.FINDINGS);
    l.add(SyncModule.ACTION);
    l.add(SyncModule.QTEMPLATE_MISSING);
    l.add(SyncModule.BULLETIN);
    return Collections.unmodifiableList(l);
  }

  private List<SyncModule> createDocsList() {
    List<SyncModule> l = new ArrayList<SyncModule>();
    l.add(SyncModule.DOCUMENT);
    l.add(SyncModule.DOCUMENT_FOLDER);
    return Collections.unmodifiableList(l);
  }
}
