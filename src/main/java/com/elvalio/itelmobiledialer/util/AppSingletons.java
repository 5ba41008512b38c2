package com.elvalio.itelmobiledialer.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application object, so that code without a context of its own can reach one.
 */
public class AppSingletons {

    /**
     * Created at class load, so getInstance needs no locking.
     */
    private static final AppSingletons instance = new AppSingletons();

    private Application application;

    public static AppSingletons getInstance() {
        return instance;
    }

    /**
     * Until this runs, getContext returns null.
     */
    public void init(Application application) {
        this.application = application;
    }

    public Context getContext() {
        return application;
    }
}
