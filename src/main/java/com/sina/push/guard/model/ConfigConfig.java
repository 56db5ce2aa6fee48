/*
 * Custom-management setting plus an optional config URL. The state is stored as 1 for enabled and
 * 0 for disabled. isEnabled is therefore the opposite of StateConfig.isActive. When it is enabled,
 * FetchConfigReceiver and RemoteConfigFetcher skip remote fetching.
 */
package com.sina.push.guard.model;

public class ConfigConfig extends StateConfig {

    private String configUrl;

    /**
     * configUrl stays null here, so remote fetching has no URL to use.
     */
    public ConfigConfig(boolean enabled) {
        setEnabled(enabled);
    }

    public ConfigConfig(boolean enabled, String configUrl) {
        setEnabled(enabled);
        this.configUrl = configUrl;
    }

    public void setEnabled(boolean enabled) {
        if(enabled) {
            state = 1;
        } else  {
            state = 0;
        }
    }

    public boolean isEnabled() {
        return state == 1;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("LConfigConfig:{\n")
                .append("    state:").append(state).append('\n')
                .append("    mConfigUrl:").append(configUrl).append('\n')
                .append("}")
                .toString();
    }
}
