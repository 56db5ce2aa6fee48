/*
 * Asks the server whether the post identified by mid may receive comments and picture comments,
 * sending the request from the constructor so no further call is needed. On success the data
 * object's allow_comment and allow_comment_pic values are kept only as a pair, and the picture
 * flag is passed to the listener. On error nothing happens and the listener is not called.
 */
package com.sina.weibo.xianzhi.detail;

import com.sina.weibo.xianzhi.api.AllowCommentRequest;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;

import org.json.JSONObject;

public class CommentPermissionLoader {

    private static final String TAG = CommentPermissionLoader.class.getSimpleName();

    private OnPermissionLoadedListener listener;
    private String mid;
    /**
     * -1 means no valid pair has been received; both fields stay -1 until a response carries two
     * non-negative values.
     */
    private int allowComment = -1;
    private int allowCommentPic = -1;

    public CommentPermissionLoader(OnPermissionLoadedListener listener, String mid){
        this.mid = mid;
        this.listener = listener;

        NetParamHashMap hashMap = new NetParamHashMap();
        hashMap.putParam("mid", this.mid);
        new AllowCommentRequest(hashMap)
                .execute(new SuccessListener() {
                    @Override
                    public void onSuccess(Object ret) {
                        JSONObject response = (JSONObject) ret;

                        JSONObject dat = response.optJSONObject("data");
                        if(dat != null){

                            int aco = dat.optInt("allow_comment", -1);
                            int acp = dat.optInt("allow_comment_pic", -1);

                            // Both values must be valid. For example, allow_comment 1 with
                            // allow_comment_pic missing gives acp -1, so neither field changes and
                            // the listener still receives -1.
                            if(aco >= 0 && acp >= 0){
                                allowComment = aco;
                                allowCommentPic = acp;
                            }

                            if(CommentPermissionLoader.this.listener != null){
                                CommentPermissionLoader.this.listener.onPicPermissionLoaded(allowCommentPic);
                            }
                        }

                    }

                }, new ErrorListener() {
                    @Override
                    public void onError(NetError error) {

                    }
                });
    }

    public interface OnPermissionLoadedListener{
        void onPicPermissionLoaded(int allowCommentPic);
    }

}
