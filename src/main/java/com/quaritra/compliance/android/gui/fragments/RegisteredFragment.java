/*
 * Base fragment that keeps a subclass subscribed to the application event bus while it is attached
 * and while its tag still resolves in the parent FragmentManager. Attaching registers the fragment
 * and adds a back-stack listener. Detaching, or a back-stack change after which getFragmentTag no
 * longer finds a fragment, undoes both only once, guarded by registered, and each step calls its
 * matching hook.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.CmoApplication;
import com.google.common.eventbus.EventBus;

public abstract class RegisteredFragment extends Fragment
        implements FragmentManager.OnBackStackChangedListener {

    protected final EventBus eventBus;

    private FragmentManager fragmentManager;
    private boolean registered;

    public RegisteredFragment() {
        this.eventBus = CmoApplication.getInstance().getEventBus();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentManager = getParentFragmentManager();
        registerFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterFragment();
    }

    @Override
    public void onBackStackChanged() {
        // Null here means no fragment with this tag remains in the manager, for example after it
        // was popped off the back stack.
        Fragment fragmentAtTop = fragmentManager.findFragmentByTag(getFragmentTag());
        if (fragmentAtTop == null) {
            unregisterFragment();
        }
    }

    private void registerFragment() {
        eventBus.register(this);
        fragmentManager.addOnBackStackChangedListener(this);
        registered = true;
        onFragmentRegistered();
    }

    private void unregisterFragment() {
        if (registered) {
            eventBus.unregister(this);
            fragmentManager.removeOnBackStackChangedListener(this);
            registered = false;
            onFragmentUnregistered();
        }
    }

    protected abstract String getFragmentTag();

    protected void onFragmentRegistered() {}

    protected void onFragmentUnregistered() {}
}
