/*
 * Base for support-library fragments that reload when the client connects to the server. A local
 * broadcast receiver built once in onCreate is registered only while the fragment is resumed. On
 * the client_connected_to_server action it calls refresh() on the fragment if the fragment
 * implements Refreshable. Subclasses opt in just by implementing that interface; others get the
 * broadcast and ignore it.
 */
package com.zalvilor.news.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvilor.news.util.Logger;
import com.zalvilor.news.view.Refreshable;

public abstract class BaseFragment extends Fragment {
    /**
     * Created in onCreate so onResume and onPause register and unregister the same instance.
     */
    private BroadcastReceiver receiver;
    private Logger logger = Logger.withTag("app_state");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Refresh when the client (re)connects to the server
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.zalvilor.client_connected_to_server".equals(intent.getAction())) {
                    Refreshable refreshable = asRefreshable();
                    if (refreshable != null) {
                        refreshable.refresh();
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalvilor.client_connected_to_server");
        // Registering in onResume() is paired with unregistering in onPause(), and both use the single receiver
        // built in onCreate().
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once unregistered, broadcasts sent while the fragment is paused or stopped trigger no
        // refresh.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * Returns this fragment as a Refreshable, or null when the subclass does not implement it; the
     * receiver checks for null before refreshing.
     */
    public Refreshable asRefreshable() {
        if (this instanceof Refreshable) {
            return (Refreshable) this;
        } else {
            return null;
        }
    }
}
