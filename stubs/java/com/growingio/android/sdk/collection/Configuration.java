/* Stand-in for GrowingIO's Configuration (analytics settings; kept by nothing, as nothing is sent). */
package com.growingio.android.sdk.collection;

public class Configuration {
    public Configuration useID() {
        return this;
    }

    public Configuration trackAllFragments() {
        return this;
    }

    public Configuration setChannel(String channel) {
        return this;
    }
}
