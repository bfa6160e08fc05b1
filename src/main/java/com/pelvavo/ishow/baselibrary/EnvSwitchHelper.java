package com.pelvavo.ishow.baselibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvavo.ishow.ShowApplication;

/**
 * The server environment (production or test), kept in preferences. Production is the default;
 * the test environment is reached through the hidden switch on the user page.
 */
public class EnvSwitchHelper {

    private static final String FILE_NAME = "env_switch";
    private static final String KEY_PROD_ENV = "key_prod_env";

    private static EnvSwitchHelper instance;

    private EnvSwitchHelper() {
    }

    public static synchronized EnvSwitchHelper getInstance() {
        if (instance == null) {
            instance = new EnvSwitchHelper();
        }
        return instance;
    }

    private SharedPreferences getPref() {
        return ShowApplication.getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isProdEnv() {
        return getPref().getBoolean(KEY_PROD_ENV, true);
    }

    /**
     * Written at once (commit), since the app restarts right after a switch.
     */
    public void switchToTest() {
        getPref().edit().putBoolean(KEY_PROD_ENV, false).commit();
    }

    public void switchToProd() {
        getPref().edit().putBoolean(KEY_PROD_ENV, true).commit();
    }
}
