package com.sina.weibo.xianzhi.imageselector.helper;

import com.sina.weibo.xianzhi.imageselector.config.ImageSelectConfig;

/**
 * Ends a selection when its last screen goes away: the shared settings go back to their
 * defaults, so the next selection does not inherit cropping or orientation.
 */
public class CleanupHelper {

    public final void release() {
        ImageSelectConfig.Holder.reset();
    }
}
