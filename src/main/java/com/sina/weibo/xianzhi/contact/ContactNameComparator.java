/*
 * Orders TopicUser objects by pinyin screen name: names whose pinyin starts with a letter come
 * first, in String.compareTo order, then names starting otherwise, then null users.
 */
package com.sina.weibo.xianzhi.contact;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.topic.model.TopicUser;

import java.util.Comparator;

// 排序类，以字母开头的名称排在前面
final class ContactNameComparator implements Comparator {

    final ContactRepository repository;

    ContactNameComparator(ContactRepository repository) {
        this.repository = repository;
    }

    @Override
    public final int compare(final Object firstObj, final Object secondObj) {
        final TopicUser firstUser = (TopicUser)firstObj;
        final TopicUser secondUser = (TopicUser)secondObj;
        if (firstUser == null) {
            return secondUser != null ? 1 : 0;
        }
        if (secondUser == null) {
            return -1;
        }
        String firstPinyinName = firstUser.getScreenNamePinyin();
        String secondPinyinName = secondUser.getScreenNamePinyin();
        // compareTo is case-sensitive, so "Zhao" sorts before "an"; two non-letter names compare
        // equal, and since Collections.sort is stable they keep their incoming order.
        if (!TextUtils.isEmpty(firstPinyinName) && Character.isLetter(firstPinyinName.charAt(0))) {
            return (!TextUtils.isEmpty(secondPinyinName) && Character.isLetter(secondPinyinName.charAt(0)))
                    ? firstPinyinName.compareTo(secondPinyinName) : -1;
        }
        if (!TextUtils.isEmpty(secondPinyinName) && Character.isLetter(secondPinyinName.charAt(0))) {
            return 1;
        }
        return 0;
    }
}
