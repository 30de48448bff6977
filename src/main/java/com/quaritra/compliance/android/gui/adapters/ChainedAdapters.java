/*
 * Keeps a registry of list adapters in which each adapter can have dependent adapters, and
 * refreshes them as a group. The Builder registers main adapters and attaches dependents to an
 * already registered parent. An update call gathers the requested adapters plus their direct
 * dependents into an ordered set. It runs every adapter's update() on the application's background
 * executor. When that finishes, it calls notifyDataSetChanged on each adapter on the main-thread
 * executor and then tells the optional listener.
 */
package com.quaritra.compliance.android.gui.adapters;

import com.quaritra.compliance.android.CmoApplication;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ChainedAdapters {

    public static final String TAG = ChainedAdapters.class.getSimpleName();

    /**
     * Adapters refreshed when updateAdapters is called with no arguments, in the order they were
     * added; an adapter added twice appears twice here, but the set built from it drops the
     * repeat.
     */
    private final List<ChainedBaseAdapter> mainAdapters = new ArrayList<>();
    /**
     * Every adapter registered through the Builder has a key here, mapped to its direct dependents
     * in insertion order; looking up an unregistered adapter yields null, which the requireNonNull
     * calls turn into a NullPointerException.
     */
    private final LinkedHashMap<ChainedBaseAdapter, List<ChainedBaseAdapter>> adapters = new LinkedHashMap<>();
    private OnAdaptersUpdatedListener listener;

    private ChainedAdapters() {

    }

    /**
     * With no arguments every main adapter is refreshed; otherwise only the given adapters and
     * their direct dependents are refreshed.
     */
    public void updateAdapters(ChainedBaseAdapter ... updatedAdapters) {
        if (updatedAdapters.length == 0) {
            updatedAdapters = mainAdapters.toArray(new ChainedBaseAdapter[mainAdapters.size()]);
        }
        ListeningExecutorService backgroundExecutor = CmoApplication.getInstance().getBackgroundExecutor();

        LinkedHashSet<ChainedBaseAdapter> adaptersToUpdate = mergeAdapters(updatedAdapters);

        // The listener runs once the update task is done; because UpdateAdapterRunnable catches
        // each adapter's exception, the notify step still happens when some update() calls fail.
        backgroundExecutor.submit(new UpdateAdapterRunnable(adaptersToUpdate))
                          .addListener(new AdapterUpdatedRunnable(adaptersToUpdate), backgroundExecutor);

    }

    public void updateDependentAdapters(ChainedBaseAdapter updatedAdapter) {
        ListeningExecutorService pool = CmoApplication.getInstance().getBackgroundExecutor();

        // Only the direct dependents are refreshed, not updatedAdapter itself; an adapter with no
        // dependents leads to an empty update and a listener call only.
        LinkedHashSet<ChainedBaseAdapter> dependentAdapter = new LinkedHashSet<>(Objects.requireNonNull(adapters.get(updatedAdapter)));

        pool.submit(new UpdateAdapterRunnable(dependentAdapter)).addListener(new AdapterUpdatedRunnable(dependentAdapter), pool);
    }

    /**
     * Example: main A has dependents B and C, and B has dependent D; merging [A] gives {A, B, C}
     * because only one level is followed, while merging [A, B] gives {A, B, C, D}, with repeats
     * removed and first-seen order kept.
     */
    private LinkedHashSet<ChainedBaseAdapter> mergeAdapters(ChainedBaseAdapter[] updatedAdapters) {
        LinkedHashSet<ChainedBaseAdapter> result = new LinkedHashSet<>(Arrays.asList(updatedAdapters));
        for (ChainedBaseAdapter adapter : updatedAdapters) {
            result.addAll(Objects.requireNonNull(adapters.get(adapter)));
        }
        return result;
    }

    private class AdapterUpdatedRunnable implements Runnable {

        private final LinkedHashSet<ChainedBaseAdapter> adapters;

        AdapterUpdatedRunnable(LinkedHashSet<ChainedBaseAdapter> adapters) {
            this.adapters = adapters;
        }

        @Override
        public void run() {
            // Adapters are notified on the main thread, after their data was loaded on the
            // background thread; the listener is called only after every adapter in the set has
            // been notified.
            CmoApplication.getInstance().getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (ChainedBaseAdapter adapter : adapters) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listener != null) {
                        listener.onAdaptersUpdated();
                    }
                }
            });
        }
    }

    private class UpdateAdapterRunnable implements Runnable {

        private final LinkedHashSet<ChainedBaseAdapter> adapters;

        UpdateAdapterRunnable(LinkedHashSet<ChainedBaseAdapter> adapters) {
            this.adapters = adapters;
        }

        @Override
        public void run() {
            // Each update() is wrapped on its own, so one adapter failing does not stop the
            // adapters after it in the set.
            for (ChainedBaseAdapter adapter : adapters) {
                try {
                    adapter.update();
                } catch (Exception e) {
                    Timber.e(e, "ERROR  ");
                    e.printStackTrace();
                }
            }
        }
    }

    public static class Builder {

        /**
         * Only one instance is built: build() returns this same object each time, and later
         * Builder calls still change it.
         */
        private ChainedAdapters chainedAdapters = new ChainedAdapters();

        public Builder() {

        }

        public Builder addMainAdapter(ChainedBaseAdapter adapter) {
            if (adapter == null) {
                throw new NullPointerException("specify the adapter");
            }
            chainedAdapters.mainAdapters.add(adapter);
            putNewAdapter(adapter);
            return this;
        }

        /**
         * The parent must already be registered, so parents have to be added before their
         * children. A child that is already registered keeps its own dependents list. Adding the
         * same child twice lists it twice under the parent, and the merged set later drops the
         * repeat.
         */
        public Builder addDependentAdapter(ChainedBaseAdapter adapter, ChainedBaseAdapter parentAdapter) {
            if (adapter == null) {
                throw new NullPointerException("specify the adapter");
            }
            if (parentAdapter == null) {
                throw new NullPointerException("specify the parent adapter");
            }
            if (!chainedAdapters.adapters.containsKey(parentAdapter)) {
                throw new IllegalArgumentException("the parent does not exist in current context");
            }
            if (!chainedAdapters.adapters.containsKey(adapter)) putNewAdapter(adapter);

            Objects.requireNonNull(chainedAdapters.adapters.get(parentAdapter)).add(adapter);
            return this;
        }

        public Builder setOnAdaptersUpdatedListener(OnAdaptersUpdatedListener listener) {
            chainedAdapters.listener =listener;
            return this;
        }

        public ChainedAdapters build() {
            return chainedAdapters;
        }

        private void putNewAdapter(ChainedBaseAdapter adapter){
            chainedAdapters.adapters.put(adapter, new ArrayList<ChainedBaseAdapter>());
        }
    }

    public interface OnAdaptersUpdatedListener {
        void onAdaptersUpdated();
    }
}
