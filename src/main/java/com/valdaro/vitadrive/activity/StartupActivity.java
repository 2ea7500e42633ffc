/*
 * First screen: places PermissionsFragment and passes on whether the launch intent carried
 * "isPush" (false if the extra is absent).
 */
package com.valdaro.vitadrive.activity;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.PermissionsFragment;

public class StartupActivity extends AbstractActivity {
    public StartupActivity() {
        super(R.layout.activity_startup);
    }

    @Override
    protected void initializeViews() {
        boolean isPush = getIntent().getBooleanExtra("isPush", false);
        beginTransaction()
                .replace(R.id.fragment_container, PermissionsFragment.newInstance(isPush))
                .commit();
    }
}
