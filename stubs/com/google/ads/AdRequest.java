/*
 * Stand-in for the Google AdMob SDK's AdRequest, which is not served: it keeps the test device ids.
 */
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    private final Set<String> testDevices = new LinkedHashSet<String>();

    public AdRequest addTestDevice(String deviceId) {
        testDevices.add(deviceId);
        return this;
    }

    public Set<String> getTestDevices() {
        return testDevices;
    }
}
