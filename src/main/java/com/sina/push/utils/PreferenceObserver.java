package com.sina.push.utils;

import java.util.Observable;
import java.util.Observer;

/**
 * Keeps PreferenceUtil's cache in step when the push channel changes: EventDispatcher passes the
 * new channel type, and the gdid of that channel is read again.
 */
public class PreferenceObserver implements Observer {

    private final PreferenceUtil preferences;

    public PreferenceObserver(PreferenceUtil preferences) {
        this.preferences = preferences;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Integer) {
            int channelType = (Integer) data;
            preferences.setPushChannelType(channelType);
            preferences.refreshGdid(channelType);
        }
    }
}
