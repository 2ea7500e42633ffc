package com.valdaro.vitadrive.activity;

import com.valdaro.vitadrive.R;

public class HomeActivity extends AbstractActivity {
    public static final String OFFEREDWORKITEM = "OFFEREDWORKITEM";
    public static final String OFFEREDWORKITEMID = "OFFEREDWORKITEMID";

    public HomeActivity() {
        super(R.layout.activity_home);
    }
}
