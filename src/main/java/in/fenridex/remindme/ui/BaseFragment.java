package in.fenridex.remindme.ui;

import android.os.Bundle;

import androidx.fragment.app.e;

import in.fenridex.remindme.data.helpers.RemoteConfigManager;

public class BaseFragment extends e {
    protected RemoteConfigManager remoteConfig;

    @Override
    public void k(Bundle savedInstanceState) {
        super.k(savedInstanceState);
        // Each fragment instance builds its own config manager and starts its own fetch.
        remoteConfig = new RemoteConfigManager(r());
        remoteConfig.fetchRemoteConfig();
    }
}
