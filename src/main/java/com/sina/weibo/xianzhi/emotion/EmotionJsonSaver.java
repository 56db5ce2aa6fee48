/*
 * When subscribed, writes the raw emotion JSON text from a server result to an app-private file.
 * EmotionLoader subscribes it on the io scheduler after the image download stage.
 */
package com.sina.weibo.xianzhi.emotion;

import com.sina.weibo.xianzhi.model.EmotionDataResult;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

final class EmotionJsonSaver implements ObservableOnSubscribe<File> {
    final File file;
    final EmotionDataResult result;

    EmotionJsonSaver(File file, EmotionDataResult result) {
        this.file = file;
        this.result = result;
    }

    @Override
    public void subscribe(ObservableEmitter<File> e) throws Exception {
        new StringBuilder("save emotion json on ").append(Thread.currentThread().getName());
        FileUtils.writeTextToPrivateFile(file.getName(), result.emotionSrc);
    }
}
