/*
 * Names each page's set of loading state views as a list of numeric ids. The constructor maps
 * every id through StateClassRegistry to a BaseLoadState class and skips ids with no class. The
 * resulting stateList keeps the ids' order, and LoadingInterface builds and stacks its children in
 * that order. For example, FragmentTag(2, 3, 6, 7) yields LoadStateNoNet, LoadStateNoData and
 * LoadStateLoadingDefaultContent.
 */
package com.sina.weibo.xianzhi.sdk.widget.loading;

import android.util.SparseArray;

import com.sina.weibo.xianzhi.sdk.widget.loading.stateview.BaseLoadState;
import com.sina.weibo.xianzhi.sdk.widget.loading.stateview.LoadStateError;
import com.sina.weibo.xianzhi.sdk.widget.loading.stateview.LoadStateLoadingDefaultContent;
import com.sina.weibo.xianzhi.sdk.widget.loading.stateview.LoadStateLoadingProgress;
import com.sina.weibo.xianzhi.sdk.widget.loading.stateview.LoadStateNoData;
import com.sina.weibo.xianzhi.sdk.widget.loading.stateview.LoadStateNoNet;

import java.util.ArrayList;
import java.util.List;

public enum PageStyle
{

    PageDefault(1, 2, 3, 4),

    ArticleActivity(1, 2, 3, 4, 5),
    AboutActivity(1, 2, 3, 4, 6),

    FragmentArticle(1, 2, 3, 4, 5),
    GroupNewsFragment(1, 2, 3, 7),
    ProfileCollectAndAttentionView(1, 2, 3, 4, 7),
    WebFragment(1, 2, 3, 4, 5),

    FragmentAccountArticle(2, 3, 4, 5, 6),
    FragmentAccountWeibo(2, 3, 4, 6),
    FragmentAttentionDetail(2, 3, 4, 5, 6),
    FragmentCollection(1, 2, 3, 7),
    FragmentHeadline(2, 3, 4, 6),
    HotRankFragment(2, 3, 4, 6),
    FreshNewsFragment(2, 3, 4, 6),
    SearchFragment(1, 2, 3, 7),
    VideoListFragment(2, 3, 4, 5, 6),
    FollowListFragment(1, 2, 3, 7),
    TopicFragment(2, 3, 4, 6),


    FragmentTag(2, 3, 6, 7),
    FragmentVideo(2, 3, 4, 5, 6),

    ;

    PageStyle(final int... states)
    {
        List<Class<? extends BaseLoadState>> list = new ArrayList<>();
        // Ids with no registered state view (5 and 7) add nothing.
        for (int state : states)
        {
            // The first lookup runs the registry's static block, so the map is full before any
            // constant reads it, even inside the enum's constructor.
            Class<? extends BaseLoadState> stateClass = StateClassRegistry.stateClasses.get(state);
            if (stateClass != null)
            {
                list.add(stateClass);
            }
        }
        stateList.addAll(list);
    }

    /**
     * Instance field initialisers run before the constructor body, so this list exists when addAll
     * fills it, even though it is declared after the constructor.
     */
    List<Class<? extends BaseLoadState>> stateList = new ArrayList<>();

    public static final class StateClassRegistry
    {
        /**
         * Maps ids 1 to 4 and 6 to state classes; SparseArray.get returns null for any other id.
         */
        private static SparseArray<Class<? extends BaseLoadState>> stateClasses = new SparseArray<>();

        static
        {
            stateClasses.put(1, LoadStateLoadingProgress.class);
            stateClasses.put(2, LoadStateNoNet.class);
            stateClasses.put(3, LoadStateNoData.class);
            stateClasses.put(4, LoadStateError.class);
            stateClasses.put(6, LoadStateLoadingDefaultContent.class);
        }
    }
}
