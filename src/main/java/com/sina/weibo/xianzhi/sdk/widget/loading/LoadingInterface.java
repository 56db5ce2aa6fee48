/*
 * A full-size overlay that covers a page while its content loads. init(PageStyle) builds one state
 * view per class the style lists, adds each one filling the layout, and starts in the progress
 * state. Each state method packs a LoadInfo and passes it to every child through updateView:
 * startLoading, onLoadFailed, onNoData and onNoNet. Those four also make the overlay visible,
 * while onLoadSuccess hides it with GONE. Children exist only after init, so updates and
 * setLoadingListener reach nothing before it.
 */
package com.sina.weibo.xianzhi.sdk.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.widget.loading.stateview.BaseLoadState;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 提供Padding<br>
 * 统一管理子项<br>
 */
public class LoadingInterface extends RelativeLayout
{
    private static final String TAG = "LoadingInterface";

    private Context mContext;

    /**
     * Filled only by addChildren; views registered through registerChildView alone are not added
     * here and get no updates.
     */
    private List<LoadingChild> mChildren = new ArrayList<>();

    /**
     * Null means onNoData sends a bare NoData LoadInfo with no title, subtitle or icon.
     */
    private LoadInfo noDataInfo;

    /**
     * Implementations also have to be Views, or registerChildView throws.
     */
    public interface LoadingChild
    {
        void updateView(LoadInfo loadInfo);

        void setLoadingListener(LoadingListener listener);

        LoadType getChildLoadType();
    }

    public interface LoadingListener
    {
        void onStateChanged(LoadType state);

        void onNoDataClick();

        void onNoNetClick();

        void onLoadError();
    }

    /**
     * onStateChanged routes NoNet to onNoNetClick and LoadError to onLoadError and ignores other
     * states. onNoDataClick is never called from here, and all three hooks do nothing until
     * overridden.
     */
    public static class SimpleLoadingListener implements LoadingListener
    {
        @Override
        public void onStateChanged(final LoadType state)
        {
            if (state == LoadType.NoNet)
            {
                onNoNetClick();
            }
            else if (state == LoadType.LoadError)
            {
                onLoadError();
            }
        }

        @Override
        public void onNoDataClick()
        {

        }

        @Override
        public void onNoNetClick()
        {

        }

        @Override
        public void onLoadError()
        {

        }
    }

    /**
     * Fields left unset stay null or 0; the LoadType-only overload of updateInterfaceLoadType
     * fills nothing but type.
     */
    public static final class LoadInfo
    {
        public LoadType type;

        /**
         * 详细描述
         */
        public String subtitle;

        public String title;

        /**
         * 图标
         */
        public int iconResId;
    }

    public LoadingInterface(final Context context)
    {
        this(context, null);
    }

    public LoadingInterface(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LoadingInterface(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        innerInit();
    }

    private void innerInit()
    {
        mContext = getContext();
    }

    public void init(final PageStyle pageState)
    {
        init(pageState, 0);
    }

    /**
     * A paddingTop of 0 keeps the existing padding; any other value replaces all four sides,
     * zeroing left, right and bottom. Each call appends a fresh set of children to any made by
     * earlier calls.
     */
    public void init(final PageStyle pageState,
                     final int paddingTop)
    {
        if (paddingTop != 0)
        {
            setPaddingTop(paddingTop);
        }

        addChildren(pageState);
    }

    public void setPaddingTop(final int paddingTop)
    {
        this.setPadding(0, paddingTop, 0, 0);
    }

    private void addChildren(final PageStyle pageState)
    {
        // Null when the style lists no classes; startLoading still runs, so the overlay becomes
        // visible with no children.
        LoadingChild[] childList = createChildList(pageState, mContext);
        if (childList != null)
        {
            mChildren.addAll(Arrays.asList(childList));
            registerChildView(childList);
        }
        // Leaves the overlay in the progress state, so init is also where loading visibly starts.
        startLoading();
    }

    private LoadingChild[] createChildList(final PageStyle pageState,
                                           final Context context)
    {
        List<Class<? extends BaseLoadState>> childList = pageState.stateList;
        LoadingChild[] children = null;
        if (childList != null && childList.size() > 0)
        {
            int n = childList.size();
            children = new LoadingChild[n];
            for (int i = 0; i < n; i++)
            {
                Class<? extends BaseLoadState> aClass = childList.get(i);
                try
                {
                    // getConstructor finds only a public constructor taking a Context; a missing
                    // one, or any failure below, becomes a RuntimeException naming the class.
                    Constructor<? extends BaseLoadState> constructor = aClass.getConstructor(Context.class);
                    BaseLoadState baseLoadState = constructor.newInstance(context);
                    // The page style is set before initView, so a child can read it while building
                    // its views.
                    baseLoadState.setPageLoadState(pageState);
                    baseLoadState.initView();
                    children[i] = baseLoadState;
                }
                catch (Exception e)
                {
                    throw new RuntimeException("Failed to create state view: " + aClass, e);
                }
            }
        }
        return children;
    }

    public void registerChildView(final LoadingChild... views)
    {
        for (LoadingChild childView : views)
        {
            if (childView instanceof View)
            {
                // Children are added in list order, so in the RelativeLayout each later one draws
                // above the earlier ones.
                addView((View) childView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            else
            {
                // Thrown on the first non-View; children before it in the array have already been
                // added.
                throw new RuntimeException("注册的ChildView必须是View");
            }
        }
    }

    /**
     * Every child gets every update in mChildren order.
     */
    public void updateInterfaceLoadType(final LoadInfo loadInfo)
    {
        for (LoadingChild child : mChildren)
        {
            child.updateView(loadInfo);
        }
    }

    public void updateInterfaceLoadType(final LoadType loadType)
    {
        LoadInfo loadInfo = new LoadInfo();
        loadInfo.type = loadType;
        updateInterfaceLoadType(loadInfo);
    }

    /**
     * Uses the default empty-content icon.
     */
    public LoadingInterface setNoDataInfo(final String title, final String subtitle)
    {
        return setNoDataInfo(AppResources.drawable.empty_icon_content, title, subtitle);
    }

    public LoadingInterface setNoDataInfo(final int iconResId, final String title, final String subtitle)
    {
        noDataInfo = new LoadInfo();
        noDataInfo.type = LoadType.NoData;
        noDataInfo.subtitle = subtitle;
        noDataInfo.title = title;
        noDataInfo.iconResId = iconResId;
        return this;
    }

    /**
     * Stored as given; passing null restores the bare NoData behaviour.
     */
    public LoadingInterface setNoDataInfo(final LoadInfo info)
    {
        this.noDataInfo = info;
        return this;
    }

    public void setLoadingListener(final LoadingListener listener)
    {
        for (LoadingChild child : mChildren)
        {
            child.setLoadingListener(listener);
        }
    }

    /**
     * False for both INVISIBLE and GONE.
     */
    public boolean isShowing()
    {
        return this.getVisibility() == VISIBLE;
    }

    //状态相关

    public void startLoading()
    {
        // Sends progress to the children before showing the overlay, so they are already in their
        // new state when it appears.
        updateInterfaceLoadType(LoadType.LoadProgress);
        //显示当前界面
        setVisibility(VISIBLE);
    }

    public void onLoadFailed(final String reason)
    {
        LoadInfo loadInfo = new LoadInfo();
        loadInfo.type = LoadType.LoadError;
        // The failure reason travels as the title; subtitle and icon stay empty.
        loadInfo.title = reason;
        updateInterfaceLoadType(loadInfo);
        //显示当前界面
        setVisibility(VISIBLE);
    }

    public void onNoData()
    {
        if (noDataInfo == null)
        {
            updateInterfaceLoadType(LoadType.NoData);
        }
        else
        {
            updateInterfaceLoadType(noDataInfo);
        }
        //显示当前界面
        setVisibility(VISIBLE);
    }

    public void onNoNet()
    {
        updateInterfaceLoadType(LoadType.NoNet);
        //显示当前界面
        setVisibility(VISIBLE);
    }

    /**
     * Only hides the overlay; the children keep their last state until the next update.
     */
    public void onLoadSuccess()
    {
        // 隐藏页面
        setVisibility(GONE);
    }
}
