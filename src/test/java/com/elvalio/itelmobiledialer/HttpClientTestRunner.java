package com.elvalio.itelmobiledialer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric for tests whose code sends requests with Apache HttpClient (DidApiClient and the
 * DID screens): android-all carries a few older org.apache.http classes (SSLSocketFactory...)
 * that don't fit httpclient 4.5, so these classes come from the test classpath instead, where
 * the pom puts httpclient before android-all.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {

    public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
