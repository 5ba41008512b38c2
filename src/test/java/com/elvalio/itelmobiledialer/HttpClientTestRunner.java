package com.elvalio.itelmobiledialer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with org.apache.http taken from the class path (httpclient 4.5) instead of
 * android-all, whose legacy copies of a few of its classes (conn.ssl.SSLSocketFactory) make
 * DefaultHttpClient fail over HTTPS (IncompatibleClassChangeError). For tests whose code under
 * test uses DefaultHttpClient against the stand-in server: @RunWith(HttpClientTestRunner.class).
 * Needs android-all after httpclient in the pom's dependencies (the class path's order).
 */
public class HttpClientTestRunner extends RobolectricTestRunner {

    public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Both exclusions are needed: the package one loads org.apache.http from the class path,
        // and the single class makes this configuration unequal to the plain runner's, so a
        // sandbox holding the legacy classes is not reused.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // sandboxes are shared by equal configurations, and equality counts classes only
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
