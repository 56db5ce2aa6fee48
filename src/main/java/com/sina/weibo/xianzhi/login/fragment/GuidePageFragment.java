/*
 * Builds one page of a guide pager from two arguments. newInstance stores position and
 * from_page_type, and createContentView reads them back to choose a title, a description and an
 * image for the inflated layout. Position 1 and any unlisted position show fixed content with no
 * click behaviour. Position 2 uses from_page_type to decide what a tap on the image does. For type
 * 1 the tap opens the app's market listing, and for any other type it calls enterApp on an
 * OpenScreenActivity host.
 */
package com.sina.weibo.xianzhi.login.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.login.activity.OpenScreenActivity;
import com.sina.weibo.xianzhi.sdk.activity.BaseFragment;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

/**
 * 闪屏页
 */
@SuppressWarnings("ConstantConditions")
public final class GuidePageFragment extends BaseFragment {

    // 标题栏
    private TextView titleView;

    // 描述
    private TextView descriptionView;

    // 图片
    private ImageView imageView;

    /**
     * position chooses the page content, and fromPageType only matters when position is 2.
     */
    public static GuidePageFragment newInstance(int position, int fromPageType) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("from_page_type", fromPageType);

        GuidePageFragment fragment = new GuidePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, using the activity field inherited from BaseFragment.
        View root = View.inflate(activity, R.layout.cz, null);
        titleView = (TextView) root.findViewById(R.id.ss);
        descriptionView = (TextView) root.findViewById(R.id.qu);
        imageView = (ImageView) root.findViewById(R.id.ft);

        // Any position other than 1 or 2, including 0, goes to the outer default branch and its
        // fourth set of resources.
        switch (getArguments().getInt("position")) {
            case 1:
                String title1 = ResourceUtil.getString2(R.string.fu);
                String description = ResourceUtil.getString2(R.string.fq);
                Drawable icon1 = ResourceUtil.getDrawable2(R.drawable.hf);

                // String.valueOf turns a null string into the text "null" rather than handing null
                // to setText.
                titleView.setText(String.valueOf(title1));
                descriptionView.setText(String.valueOf(description));
                imageView.setImageDrawable(icon1);
                break;

            case 2:
                int fromPageType = getArguments().getInt("from_page_type");
                // default is written before case 1, but switch matching does not depend on order:
                // type 1 goes to case 1 and every other value goes to default.
                switch (fromPageType) {
                    default:
                        String title2 = ResourceUtil.getString2(R.string.fv);
                        String description2 = ResourceUtil.getString2(R.string.fr);
                        Drawable icon2 = ResourceUtil.getDrawable2(R.drawable.hg);

                        titleView.setText(String.valueOf(title2));
                        descriptionView.setText(String.valueOf(description2));
                        imageView.setImageDrawable(icon2);

                        // A tap leaves the guide only when the host is an OpenScreenActivity; in
                        // any other host the tap does nothing.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (activity instanceof OpenScreenActivity) {
                                    ((OpenScreenActivity) activity).enterApp();
                                }
                            }
                        });

                        break;

                    // opens the app's page in the market
                    case 1:
                        String title3 = ResourceUtil.getString2(R.string.fw);
                        String description3 = ResourceUtil.getString2(R.string.fs);
                        Drawable icon3 = ResourceUtil.getDrawable2(R.drawable.hh);

                        titleView.setText(String.valueOf(title3));
                        descriptionView.setText(String.valueOf(description3));
                        imageView.setImageDrawable(icon3);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds a market: URI with this app's package name as the id
                                // query parameter.
                                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    CustomToast.showTextToast(activity, ResourceUtil.getString2(R.string.gz));
                                }
                            }
                        });
                        break;
                }

                // Ends the position 2 case; neither inner branch falls into the outer default.
                break;

            default:
                String title4 = ResourceUtil.getString2(R.string.ft);
                String description4 = ResourceUtil.getString2(R.string.fp);
                Drawable icon4 = ResourceUtil.getDrawable2(R.drawable.he);

                titleView.setText(String.valueOf(title4));
                descriptionView.setText(String.valueOf(description4));
                // With no listener set, the image on this page and on position 1 does nothing when
                // tapped.
                imageView.setImageDrawable(icon4);
                break;
        }

        return root;
    }
}
