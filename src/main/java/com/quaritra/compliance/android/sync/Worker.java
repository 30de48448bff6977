/*
 * Defines the contract for writing one sync module's data and cleaning it up.
 */
package com.quaritra.compliance.android.sync;

import android.util.JsonWriter;

public interface Worker {
  void writeData(JsonWriter writer, SyncModule module) throws Exception;
  void clean(SyncModule module);
}
