package com.valdaro.vitadrive.activity;

/**
 * Navigation through the service's stops one after another: ServiceActivity starts it for result (53) with the
 * stops and the next one as destination; arriving there hands back to ServiceActivity, which starts the next one.
 */
public class MultipleNavigationActivity extends SingleNavigationActivity {

    @Override
    public void onArrival() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCancelNavigation() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onNavigationFinished() {
        setResult(RESULT_OK);
        finish();
    }
}
