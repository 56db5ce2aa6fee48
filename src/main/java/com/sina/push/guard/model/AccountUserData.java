package com.sina.push.guard.model;

/**
 * Holds an on flag and a proxy service name, with plain getters and setters. The no-argument
 * constructor leaves the flag false and the name null.
 */
public class AccountUserData {

    private boolean on;
    private String proxyService;

    public AccountUserData() {

    }

    public AccountUserData(boolean on, String service) {
        this.on = on;
        this.proxyService = service;
    }
    public void setProxyService(String proxyService) {
        this.proxyService = proxyService;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }

    public String getProxyService() {
        return proxyService;
    }

    @Override
    public String toString() {
        // Unlike the other headers, this one has no line break after "{", so the first field
        // prints on the same line.
        return new StringBuilder()
                .append("LAccountUserData:{")
                .append("    mIsOn:").append(on).append('\n')
                .append("    mProxyService:").append(proxyService).append('\n')
                .append("}")
                .toString();
    }
}
