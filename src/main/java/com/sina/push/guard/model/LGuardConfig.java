/*
 * Local guard settings, made through Builder. build fails with a RuntimeException unless a
 * non-empty proxy service name and a ConfigConfig were both set. The account, union and daemon
 * features each count as on only when their config exists and its state is 0, per
 * StateConfig.isActive. isAnyOn is true if any one of them is on. The public setters can replace
 * any field after build and do not repeat the checks made in the constructor.
 */
package com.sina.push.guard.model;

import android.text.TextUtils;

import com.sina.push.gd.util.DebugFlags;

import java.security.InvalidParameterException;

/**
 * 本地设置实体类
 */
public class LGuardConfig {

    public static class Builder {

        private AccountConfig accountConfig;
        private UnionConfig unionConfig;
        private DaemonConfig daemonConfig;
        private String proxyService;
        private ConfigConfig configConfig;

        public LGuardConfig build() {
            return new LGuardConfig(this);
        }

        /**
         * At most one account call is allowed per builder; calling either method a second time
         * throws.
         */
        public Builder setAccountDefault(String accountName, String accountType, String accountAuthority) {
            if(accountConfig != null) {
                throw new RuntimeException("Account Exist may have been set.");
            }
            // Throws only when the name is empty and the other two are both non-empty. For
            // example, ("", "t", "a") throws, while ("", "", "a") is accepted and gives an
            // AccountConfig whose isComplete is false.
            if(TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(accountAuthority)) {
                throw new InvalidParameterException();
            }
            this.accountConfig = new AccountConfig(0, accountName, accountType, accountAuthority);
            return this;
        }

        public Builder setAccountExist(String accountName, String accountType, String accountAuthority) {
            if(accountConfig != null) {
                throw new RuntimeException("Account Default may have been set.");
            }
            if(TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(accountAuthority)) {
                throw new InvalidParameterException();
            }
            this.accountConfig = new AccountConfig(1, accountName, accountType, accountAuthority);
            return this;
        }

        /**
         * With on true, configUrl is ignored and the ConfigConfig has no URL. With on false, the
         * call is allowed only in debug builds and needs a non-empty URL; this is the only way for
         * remote fetching to get a URL.
         */
        public Builder setCustomManageConfig(boolean on, String configUrl) {
            if(on) {
                this.configConfig = new ConfigConfig(on);
            } else {
                if(!DebugFlags.isDebug()) {
                    throw new RuntimeException("Only debug state can set CustomManageConfig false.");
                }
                if (TextUtils.isEmpty(configUrl)) {
                    throw new IllegalArgumentException("Invalid ConfigUrl");
                }
                this.configConfig = new ConfigConfig(on, configUrl);
            }
            return this;
        }

        /**
         * Passing false leaves any daemon config set earlier in place; it does not clear it.
         */
        public Builder setDaemonConfig(boolean on, String processName) {
            if(on) {
                this.daemonConfig = DaemonConfig.create(processName);
            }
            return this;
        }

        public Builder setDaemonConfig(boolean on, String processName, String suffix, String serviceName, String receiverName) {
            if(on) {
                // Throws a RuntimeException if the suffix, service or receiver name is empty.
                this.daemonConfig = new DaemonConfig(processName, suffix, serviceName, receiverName);
            }
            return this;
        }

        public Builder setProxyService(String serviceName) {
            this.proxyService = serviceName;
            return this;
        }

        public Builder setUnionOn(boolean on, String action) {
            if(on) {
                // The action string becomes the UnionConfig's service name.
                this.unionConfig = UnionConfig.create(action);
            }
            return this;
        }

    }

    private AccountConfig mAccountConfig;
    private UnionConfig mUnionConfig;
    private DaemonConfig mDaemonConfig;
    private String mProxyService;
    private ConfigConfig mConfigConfig;

    private LGuardConfig() {

    }

    private LGuardConfig(Builder builder) {

        mAccountConfig = builder.accountConfig;
        mUnionConfig = builder.unionConfig;
        mDaemonConfig = builder.daemonConfig;
        mProxyService = builder.proxyService;
        mConfigConfig = builder.configConfig;
        // Checked after all fields are copied; a missing proxy service or a missing ConfigConfig
        // throws here, not when the value is set.
        if(TextUtils.isEmpty(mProxyService) || mConfigConfig == null) {
            throw new RuntimeException("CustomManageConfig & proxyService has to be set and realized.");
        }
    }

    public AccountConfig getAccountConfig() {
        return mAccountConfig;
    }

    public ConfigConfig getConfigConfig() {
        return mConfigConfig;
    }

    public DaemonConfig getDaemonConfig() {
        return mDaemonConfig;
    }

    public String getProxyService() {
        return mProxyService;
    }

    public UnionConfig getUnionConfig() {
        return mUnionConfig;
    }

    public boolean isAccountOn(){
        // A missing config counts as off; otherwise state 0 means on.
        return mAccountConfig == null ? false : mAccountConfig.isActive();
    }

    public boolean isAnyOn() {
        return isAccountOn() || isUnionOn() || isDaemonOn();
    }

    public boolean isDaemonOn() {
        return mDaemonConfig == null ? false : mDaemonConfig.isActive();
    }

    public boolean isUnionOn() {
        return mUnionConfig == null ? false : mUnionConfig.isActive();
    }

    public void setAccountConfig(AccountConfig accountConfig) {
        this.mAccountConfig = accountConfig;
    }

    public void setConfigConfig(ConfigConfig configConfig) {
        this.mConfigConfig = configConfig;
    }

    public void setDaemonConfig(DaemonConfig daemonConfig) {
        this.mDaemonConfig = daemonConfig;
    }

    public void setProxyService(String proxyService) {
        this.mProxyService = proxyService;
    }

    public void setUnionConfig(UnionConfig unionConfig) {
        this.mUnionConfig = unionConfig;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("GuardConfig:{\n")
                .append("    proxyService:").append(mProxyService).append('\n')
                .append("    accountConfig:").append(mAccountConfig).append('\n')
                .append("    unionConfig:").append(mUnionConfig).append('\n')
                .append("    daemonConfig:").append(mDaemonConfig).append('\n')
                .append("    configConfig:").append(mConfigConfig).append('\n')
                .append("}")
                .toString();
    }
}
