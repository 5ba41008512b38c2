package com.elvalio.itelmobiledialer.util;

import android.content.Context;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Sets up the provider configuration: the operator server's base address comes from the
 * "billing.url" setting.
 */
public class ProviderConfigInitializer {

    public static void init(Context context) {
        // An unset property leaves billingUrl empty rather than null.
        SIPProvider.getInstance().billingUrl = System.getProperty("billing.url", "");
    }
}
