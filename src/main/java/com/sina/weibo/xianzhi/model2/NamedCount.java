/*
 * Pairs a string key with an integer count, both set by the constructor.
 */
package com.sina.weibo.xianzhi.model2;

public final class NamedCount {
    public String key;
    public int    count;

    public NamedCount(String key,int count){
        this.key = key;
        this.count = count;
    }
}
