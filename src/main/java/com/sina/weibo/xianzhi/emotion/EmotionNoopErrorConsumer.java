/*
 * Ignores each error; serves as a subscription's onError handler.
 */
package com.sina.weibo.xianzhi.emotion;

import io.reactivex.functions.Consumer;

final class EmotionNoopErrorConsumer implements Consumer {
    @Override
    public void accept(Object o) throws Exception {
    }
}
