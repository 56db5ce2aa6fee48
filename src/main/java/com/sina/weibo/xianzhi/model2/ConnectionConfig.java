/*
 * Holds a host string and a flags word, which the constructor sets to 0x1003.
 */
package com.sina.weibo.xianzhi.model2;

public final class ConnectionConfig {
    public String host;
    public int    flags;

    public ConnectionConfig(String host) {
        this.host = host;
        this.flags    = 0x1003;
    }
}
