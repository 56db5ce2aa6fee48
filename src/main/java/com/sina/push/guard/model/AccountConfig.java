/*
 * Account settings made by the LGuardConfig builder: type 0 comes from setAccountDefault and type
 * 1 from setAccountExist. The constructor sets state 0, which StateConfig.isActive treats as on.
 * isComplete is true only when the name, type and authority are all non-empty. toString gives a
 * multi-line dump for logs.
 */
package com.sina.push.guard.model;

import android.text.TextUtils;

public class AccountConfig extends StateConfig {

    private String accountName;
    private String accountType;
    private String accountAuthority;
    private int type;

    public AccountConfig(int type, String accountName, String accountType, String accountAuthority) {
        super(0);
        this.accountName = accountName;
        this.accountType = accountType;
        this.accountAuthority = accountAuthority;
        this.type = type;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountAuthority() {
        return accountAuthority;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getType() {
        return type;
    }

    /**
     * Each of the three fields must be non-null and non-empty; for example ("n", "t", "") is
     * incomplete.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(accountName)
                && !TextUtils.isEmpty(accountType)
                && !TextUtils.isEmpty(accountAuthority);
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("LAccountConfig:{\n")
                .append("    type:").append(type).append('\n')
                .append("    state:").append(state).append('\n')
                .append("    accountName:").append(accountName).append('\n')
                .append("    accountType:").append(accountType).append('\n')
                .append("    accountAuthority:").append(accountAuthority).append('\n')
                .append("}")
                .toString();
    }
}
