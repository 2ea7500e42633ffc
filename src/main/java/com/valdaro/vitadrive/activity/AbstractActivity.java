/*
 * Base class for the app's activities: onCreate sets the layout passed to the constructor, then
 * calls five overridable hooks in a fixed order, so a subclass fills in only the steps it needs.
 * It also hands out a lazily created Pref wrapper over the private "vitadrive" SharedPreferences,
 * which the screens use to read and store driver values such as "extra_user_id".
 */
package com.valdaro.vitadrive.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public abstract class AbstractActivity extends AppCompatActivity {
    private final int layoutResID;

    private Pref pref;

    public AbstractActivity(int layoutResID) {
        this.layoutResID = layoutResID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preInitViews runs before setContentView, so no view can be looked up there. Subclasses
        // use it to read intent extras or to queue fragment transactions, which commit() only
        // schedules.
        this.preInitViews(savedInstanceState);
        this.setContentView(this.layoutResID);
        // Views are found, then set up, then given listeners. A hook that uses fields assigned in
        // initializeViews must come later in this order.
        this.initializeViews();
        this.setupViews();
        this.registerViewEvents();
        this.postInitViews();
    }

    protected void preInitViews(Bundle savedInstanceState) {}

    protected void initializeViews() {}

    protected void setupViews() {}

    protected void registerViewEvents() {}

    protected void postInitViews() {}

    protected FragmentTransaction beginTransaction() {
        return this.getSupportFragmentManager().beginTransaction();
    }

    public Pref sPref() {
        // Created on first use and reused for the rest of this activity instance.
        if (this.pref == null)
            this.pref = new Pref(this.getSharedPreferences("vitadrive", Context.MODE_PRIVATE));
        return this.pref;
    }

    /** The app's preferences, kept in SharedPreferences. */
    public static class Pref {
        private final SharedPreferences preferences;

        Pref(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /**
         * apply() writes to disk in the background, and reads in the same process see the new
         * value at once.
         */
        public void save(String key, long value) {
            this.preferences.edit().putLong(key, value).apply();
        }

        public void save(String key, String value) {
            this.preferences.edit().putString(key, value).apply();
        }

        public void save(String key, boolean value) {
            this.preferences.edit().putBoolean(key, value).apply();
        }

        /**
         * A key that was never saved reads as 0, so a missing user id comes back as 0.
         */
        public long getLong(String key) {
            return this.preferences.getLong(key, 0);
        }

        public String getString(String key) {
            return this.preferences.getString(key, null);
        }

        public boolean getBool(String key) {
            return this.preferences.getBoolean(key, false);
        }
    }
}
