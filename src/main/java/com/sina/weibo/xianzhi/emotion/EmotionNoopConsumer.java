/*
 * Ignores each item; serves as a subscription's onNext handler.
 */
package com.sina.weibo.xianzhi.emotion;

import io.reactivex.functions.Consumer;

final class EmotionNoopConsumer implements Consumer {
    @Override
    public void accept(Object o) throws Exception {
    }
}
