package com.elvalio.itelmobiledialer.signalling;

import java.net.DatagramSocket;
import java.net.SocketAddress;

/**
 * The dialer's provider configuration: the operator server's base address and the account's
 * currency and balance. billingUrl comes from the "billing.url" setting (a system property), set
 * by ProviderConfigInitializer at start.
 */
public class SIPProvider {

    private static SIPProvider instance;

    public static String currency;
    public static double balance;
    public static DatagramSocket videoSocket;
    public static SocketAddress remoteVideoAddress;

    /**
     * Stays empty until ProviderConfigInitializer.init runs, and after it when the property is
     * unset.
     */
    public String billingUrl = "";

    /**
     * synchronized so two threads arriving at once cannot create two instances.
     */
    public static synchronized SIPProvider getInstance() {
        if (instance == null) {
            instance = new SIPProvider();
        }
        return instance;
    }
}
