/*
 * Remote daemon setting with only a state. createDefault sets 1, which StateConfig.isActive treats
 * as off.
 */
package com.sina.push.guard.model;

public class DaemonRemoteConfig extends StateConfig {

    public static DaemonRemoteConfig createDefault() {
        DaemonRemoteConfig defaultConfig = new DaemonRemoteConfig();
        defaultConfig.setState(1);
        return defaultConfig;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("RDaemonConfig:{")
                .append("state:").append(state).append('\n')
                .append("}")
                .toString();
    }
}
