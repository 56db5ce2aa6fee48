/*
 * Abstract base that gives every packet subclass a string key and an integer code; only setters
 * are declared here.
 */
package com.sina.push.response;

public abstract class BasePacket {
        
    private String key;
    private int code;
    
    public void setKey(final String key) {
        this.key = key;
    }

    public void setCode( int code )
    {
        this.code = code;
    }
}
