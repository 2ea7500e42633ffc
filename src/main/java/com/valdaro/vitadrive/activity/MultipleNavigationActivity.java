package com.valdaro.vitadrive.activity;

/** Navigation to the next of the service's points (ServiceActivity.POINT_MODEL, DAILYWORKORDERPOSITION); one leg at a time, as SingleNavigationActivity. */
public class MultipleNavigationActivity extends SingleNavigationActivity {
}
