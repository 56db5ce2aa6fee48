/*
 * Remote account settings: a StateConfig state plus a long interval. createDefault gives state 1
 * and an interval of 3600. Made with the plain constructor, state starts at 1 and interval at 0.
 */
package com.sina.push.guard.model;

public class AccountRemoteConfig extends StateConfig {
    private long interval;

    public static AccountRemoteConfig createDefault() {
        AccountRemoteConfig defaultConfig = new AccountRemoteConfig();
        defaultConfig.setState(1);
        defaultConfig.setInterval(3600L);
        return defaultConfig;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("RAccountConfig:{\n")
                .append("    state:").append(state).append('\n')
                .append("    interval:").append(interval).append('\n')
                .append("}")
                .toString();
    }
}
