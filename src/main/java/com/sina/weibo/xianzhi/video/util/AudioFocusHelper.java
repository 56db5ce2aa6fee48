/*
 * Provides one shared holder for an audio focus listener and a focus request; the listener ignores
 * every focus change it receives.
 */
package com.sina.weibo.xianzhi.video.util;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

public class AudioFocusHelper {
    public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        /**
         * Private, so listeners are created only inside AudioFocusHelper, one per helper through
         * the listener field.
         */
        private AudioFocusListener() {
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }

    //单例模式初            始化焦点监听器
    private static AudioFocusHelper instance = null;

    /**
     * Checks for null again under the class lock so that racing callers create only one instance.
     */
    public static AudioFocusHelper getInstance() {
        if (instance == null) {
            synchronized (AudioFocusHelper.class) {
                if (instance == null) {
                    instance = new AudioFocusHelper();
                }
            }
        }
        return instance;
    }

    public AudioFocusListener listener = new AudioFocusListener();

    // 音频焦点请求
    public AudioFocusRequest focusRequest;
}
