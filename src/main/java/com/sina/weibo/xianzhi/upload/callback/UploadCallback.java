/*
 * Reports how an upload ended: a token on success, or an error text.
 */
package com.sina.weibo.xianzhi.upload.callback;

import com.sina.weibo.xianzhi.upload.info.UploadToken;

public interface UploadCallback {
    void onSuccess( UploadToken uploadToken );

    void onError( String error );
}
