/*
 * Holds one account's identity and session data (uid, gsid, name, aid, an OAuth token pair and an
 * optional OAuth2 holder) as a serializable bean. The access token, expiry and issue time go
 * through delegating accessors. These create the OAuth2 holder on first write and read as an empty
 * string while it is absent. isValid decides validity from uid alone, and cloneSafe returns a copy
 * whose OAuth2 holder is separate from this one.
 */
package com.sina.weibo.xianzhi.sdk.account.models;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.Serializable;

@Keep
public class AccountUser implements Serializable, Cloneable {

    /**
     * Together with TYPE_COMMON, a value for userType; this class stores the value but never
     * compares it against either constant.
     */
    public static final int TYPE_VISITOR = 1;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_ACTIVE = 1;

    public static final int TYPE_COMMON = 0;

    /**
     * Has no accessor, so cloneSafe copies it by direct field access; toString leaves it out.
     */
    public String pass;

    private String aid;
    private String uid;
    private String name;
    private String screen_name;
    private String oauth_token;
    private String oauth_token_secret;
    private String goto_scheme;// 登录跳转urlscheme
    private String fastregist_callback_scheme;// 快速注册回跳urlscheme

    /**
     * Null until a token setter or setOauth2 runs; every token getter below checks it first, so
     * reads on a fresh user return "" instead of throwing.
     */
    private OAuth2 oauth2;

    private int userState = STATE_NORMAL;// 用户的状态（normal或者active）

    private int userType = TYPE_COMMON;
    private String gsid;

    public AccountUser() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGsid() {
        return gsid;
    }

    public void setGsid(String gsid) {
        this.gsid = gsid;
    }

    public String getGoto_scheme() {
        return goto_scheme;
    }

    public void setGoto_scheme(String goto_scheme) {
        this.goto_scheme = goto_scheme;
    }

    public String getFastregist_callback_scheme() {
        return fastregist_callback_scheme;
    }

    public void setFastregist_callback_scheme(String fastregist_callback_scheme) {
        this.fastregist_callback_scheme = fastregist_callback_scheme;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    // type=1 为游客:visitor
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Only uid is checked, so a user with a uid but no gsid or tokens still counts as valid; null
     * and "" both give false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uid);
    }

    public void setOauth_token(String oauth_token) {
        this.oauth_token = oauth_token;
    }

    public String getOauth_token() {
        return oauth_token;
    }

    public void setOauth_token_secret(String oauth_token_secret) {
        this.oauth_token_secret = oauth_token_secret;
    }

    public String getOauth_token_secret() {
        return oauth_token_secret;
    }

    /**
     * Like setExpires and setIssued_at, this creates oauth2 on demand.
     */
    public void setAccessToken(String accessToken) {
        if (oauth2 == null) {
            oauth2 = new OAuth2();
        }
        oauth2.access_token = accessToken;
    }

    /**
     * The "" fallback covers only a missing holder: after setExpires("3600") alone the holder
     * exists with access_token unset, so this returns null.
     */
    public String getAccessToken() {
        if (oauth2 == null) {
            return "";
        }
        return oauth2.access_token;
    }

    public void setExpires(String expires) {
        if (oauth2 == null) {
            oauth2 = new OAuth2();
        }
        oauth2.expires = expires;
    }

    public String getExpires() {
        if (oauth2 == null) {
            return "";
        }
        return oauth2.expires;
    }

    public void setIssued_at(String issued_at) {
        if (oauth2 == null) {
            oauth2 = new OAuth2();
        }
        oauth2.issued_at = issued_at;
    }

    public String getIssued_at() {
        if (oauth2 == null) {
            return "";
        }
        return oauth2.issued_at;
    }

    /**
     * Returns the live holder, so writes to its fields change this user's tokens directly.
     */
    public OAuth2 getOauth2() {
        return oauth2;
    }

    /**
     * Stores the reference as given; passing null makes the three token getters fall back to ""
     * again.
     */
    public void setOauth2(OAuth2 oauth2) {
        this.oauth2 = oauth2;
    }

    @Override
    public String toString() {
        // Reads the token through getAccessToken, so a user with no holder prints an empty token
        // rather than null.
        return "aid:" + aid + ", name:" + name + ", uid:" + uid + ", gsid:" + gsid
                + ", userstate:" + userState + ", oauth2 token:" + getAccessToken();
    }

    /**
     * Copies fields one by one rather than using clone(). goto_scheme and
     * fastregist_callback_scheme are not copied. oauth2 is copied into a new object, so token
     * changes on the copy do not show on this user.
     */
    public AccountUser cloneSafe() {
        AccountUser copy = new AccountUser();
        copy.setUid(uid);
        copy.setGsid(gsid);
        copy.setAid(aid);
        copy.setName(name);
        copy.pass = pass;
        copy.setScreen_name(screen_name);
        copy.setUserState(userState);
        copy.setUserType(userType);
        copy.setOauth_token(oauth_token);
        copy.setOauth_token_secret(oauth_token_secret);
        // Skipping the setters when oauth2 is null keeps the copy's holder null too, so its token
        // getters return "" just like the source's.
        if (oauth2 != null) {
            copy.setAccessToken(oauth2.access_token);
            copy.setExpires(oauth2.expires);
            copy.setIssued_at(oauth2.issued_at);
        }
        return copy;
    }

}
