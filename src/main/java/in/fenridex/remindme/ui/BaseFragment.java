/*
 * Gives each fragment its own RemoteConfigManager, built from the host activity, and starts a
 * fetch in onCreate so subclasses can read config afterwards.
 */
package in.fenridex.remindme.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import in.fenridex.remindme.data.helpers.RemoteConfigManager;

public class BaseFragment extends Fragment {
    protected RemoteConfigManager remoteConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfig = new RemoteConfigManager(getActivity());
        remoteConfig.fetchRemoteConfig();
    }
}
