// Stand-in for the DevTest coordinator API's VseVirtualService (not available outside DevTest): a plain JSON bean,
// the settings of a virtual service that a PUT sends.
package com.itko.lisa.invoke.api.coordinator;

public class VseVirtualService {

    private String name;

    private int capacity;

    private int thinkScale;

    private boolean autoRestartEnabled;

    private int port;

    private boolean useSSL;

    public void copy(VseVirtualService other) {
        name = other.name;
        capacity = other.capacity;
        thinkScale = other.thinkScale;
        autoRestartEnabled = other.autoRestartEnabled;
        port = other.port;
        useSSL = other.useSSL;
    }

    public String getName() {
        return name;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getThinkScale() {
        return thinkScale;
    }

    public void setThinkScale(int thinkScale) {
        this.thinkScale = thinkScale;
    }

    public boolean isAutoRestartEnabled() {
        return autoRestartEnabled;
    }

    public void setAutoRestartEnabled(boolean autoRestartEnabled) {
        this.autoRestartEnabled = autoRestartEnabled;
    }

    public int getPort() {
        return port;
    }

    public boolean isUseSSL() {
        return useSSL;
    }
}
