/*
 * Uploads one image file in three stages chained by callbacks: upload() checks the path and hashes
 * the whole file, a discovery request returns the init URL, and an init request returns the upload
 * host, file token, chunk length and URL tag. Those values fill a FileChunkInfo, and
 * ChunkUploader's UploadTask sends the chunks in the background. Every failure along the way, and
 * the final token, goes to the public listener, which must be set before upload() or results are
 * dropped. The chain's state lives in this object's fields, which the later callbacks read.
 */
package com.sina.weibo.xianzhi.upload;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.sina.weibo.xianzhi.api.CustomMapUrlRequest;
import com.sina.weibo.xianzhi.api.MultimediaMultidiscoveryRequest;
import com.sina.weibo.xianzhi.sdk.manager.UrlBuilder;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.network.params.CommonParams;
import com.sina.weibo.xianzhi.upload.callback.UploadCallback;
import com.sina.weibo.xianzhi.upload.request.ChunkUploader;
import com.sina.weibo.xianzhi.upload.request.DiscoveryRequest;
import com.sina.weibo.xianzhi.upload.request.InitRequest;
import com.sina.weibo.xianzhi.upload.info.DiscoveryInfo;
import com.sina.weibo.xianzhi.upload.info.UploadRecord;
import com.sina.weibo.xianzhi.upload.info.UploadToken;
import com.sina.weibo.xianzhi.upload.info.UploadUrls;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class FileUploader {
    static final String TAG = FileUploader.class.getSimpleName();
    /**
     * Set when discovery succeeds; afterwards only its initUrl is read, as the init request's
     * target.
     */
    DiscoveryInfo discoveryInfo;
    //文件路径
    String filePath;
    //文件名
    String fileName;
    //文件大小
    long fileSize;
    /**
     * Lowercase hex MD5 of the whole file, 32 characters; sent as the init "check" parameter and
     * copied into the chunk info.
     */
    String fileMd5;
    File file;
    //分块信息
    FileChunkInfo chunkInfo;
    //上传结果监听
    public UploadCallback listener;
    /**
     * One random UUID per FileUploader, copied into the chunk info and sent as the X-Sessionid
     * header of every chunk request.
     */
    private String sessionId;

    /**
     * Nothing is checked here; path validation waits until upload().
     */
    public FileUploader( String filePath ) {
        this.filePath = filePath;
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * 上传图片入口函数,异步执行
     */
    public final void upload() {
        // An empty path ends the upload at once; with no listener the failure is not reported
        // anywhere.
        if (TextUtils.isEmpty( filePath )) {
            if (listener != null) {
                listener.onError( "file path is empty!" );
            }
            return;
        }
        file = new File( filePath );
        if (!file.exists()) {
            if (listener != null) {
                listener.onError( new StringBuilder().append( "file " ).append( filePath ).append( " doesn't existed!" ).toString() );
            }
            return;
        }
        // Name and size are read once here and used later by the init callbacks for the request
        // parameters and the chunk count.
        fileName = file.getName();
        fileSize = file.length();
        long start = System.currentTimeMillis();
        // The whole file is read on the calling thread. A null MD5 (not a regular file, or a read
        // error) is reported to listener and the upload stops.
        fileMd5 = computeMd5( file );
        long end = System.currentTimeMillis();
        if (fileMd5 == null) {
            if (listener != null) {
                listener.onError( new StringBuilder().append( "file " ).append( filePath ).append( " md5 error!" ).toString() );
            }
            return;
        }
        //请求Discovery
        DiscoveryRequest request = new DiscoveryRequest();
        // Discovery callback; on success it builds and sends the init request, whose own callback
        // then starts the chunk upload.
        DiscoveryRequest.DiscoveryCallback callback = new DiscoveryRequest.DiscoveryCallback() {
            @Override
            public final void onDiscovered( DiscoveryInfo discoveryInfo ) {
                FileUploader.this.discoveryInfo = discoveryInfo;
                //请求Init
                UploadUrls urls = new UploadUrls();
                // These UploadUrls fields carry plain values: bypassUrl the file name, uploadUrl
                // the size as a decimal string, mergeUrl the MD5 and checkUrl "pic".
                // InitRequest.buildParams turns them into the name, length, check and type
                // parameters; a 1,200,000-byte file gives uploadUrl "1200000".
                urls.bypassUrl = fileName;
                urls.uploadUrl = String.valueOf( fileSize );
                urls.mergeUrl = fileMd5;
                urls.checkUrl = "pic";
                urls.initUrl = FileUploader.this.discoveryInfo.initUrl;
                InitRequest initRequest = new InitRequest( urls );
                InitRequest.InitCallback initCallback = new InitRequest.InitCallback() {
                    @Override
                    public final void onInit( UploadRecord uploadRecord ) {
                        String TAG = FileUploader.TAG;
                        // Builds the chunk plan from the init record, whose fields hold response
                        // values under other names (see the response parsing below).
                        FileChunkInfo info = new FileChunkInfo();
                        info.file_token = uploadRecord.filePath;
                        // The server's "length" is a chunk size in KB: 500 gives 512000 bytes. A
                        // product that wraps negative, such as 2,097,152 times 1024 reaching
                        // Integer.MIN_VALUE, falls back to Integer.MAX_VALUE, which puts any file
                        // under 2 GB in one chunk.
                        int chunkSize = uploadRecord.status * 1024;
                        if (chunkSize < 0) {
                            chunkSize = Integer.MAX_VALUE;
                        }
                        info.chunkSize = chunkSize;
                        // The count is the ceiling of size over chunk size: 1,200,000 bytes at
                        // 512000 per chunk gives 3. An empty file keeps 0 chunks, so ChunkUploader
                        // sends nothing and its task reports an error.
                        int chunkTotalCount = 0;
                        if (fileSize != 0) {
                            chunkTotalCount = (int) Math.ceil( (double) fileSize / chunkSize );
                            if (chunkTotalCount <= 0) {
                                chunkTotalCount = 1;
                            }
                        }
                        info.chunkTotalCount = chunkTotalCount;
                        // The response's "urlTag" number as a decimal string, later sent as the
                        // "urltag" chunk parameter.
                        info.urlTag = String.valueOf( uploadRecord.fileSize );
                        // Index 0 makes ChunkUploader start at byte 0.
                        info.currentChunkIndex = 0;
                        info.filePath = filePath;
                        info.fileMd5 = fileMd5;
                        info.displayName = file.getName();
                        info.fileType = "pic";
                        // The response's "upload_url"; every chunk is posted to it.
                        info.uploadHost = uploadRecord.fileId;
                        chunkInfo = info;
                        chunkInfo.sessionId = sessionId;
                        //开始分块上传
                        ChunkUploader uploader = new ChunkUploader( chunkInfo );
                        // The chunk callback must be assigned before execute(), since
                        // onPostExecute reads it when the task ends.
                        uploader.callback = new UploadCallback() {
                            @Override
                            public final void onSuccess( UploadToken uploadToken ) {
                                if (listener != null) {
                                    // ChunkUploader already turns keyless tokens into errors; this
                                    // repeats the check so the listener never gets a token without
                                    // a key.
                                    if (uploadToken == null || TextUtils.isEmpty( uploadToken.key )) {
                                        listener.onError( "上传结果出错" );
                                    } else {
                                        listener.onSuccess( uploadToken );
                                    }
                                }
                            }

                            @Override
                            public final void onError( String error ) {
                                if (listener != null) {
                                    listener.onError( error );
                                }
                            }
                        };
                        // UploadTask is an inner class, so it is created through this uploader,
                        // and it runs upload() off the calling thread.
                        uploader.new UploadTask().execute();
                    }

                    @Override
                    public final void onInitError( String errorInfo ) {
                        String t1 = TAG;
                        if (listener != null) {
                            listener.onError( errorInfo );
                        }
                    }
                };
                initRequest.callback = initCallback;

                UploadUrls params = initRequest.params;
                // Every init parameter must be non-empty; when any is empty the request is not
                // sent and neither init callback fires, so the listener hears nothing.
                boolean b = params != null && !TextUtils.isEmpty( params.uploadUrl ) && !TextUtils.isEmpty( params.checkUrl ) && !TextUtils.isEmpty( params.initUrl ) && !TextUtils.isEmpty( params.bypassUrl ) && !TextUtils.isEmpty( params.mergeUrl );
                if (b) {
                    String initUrl = initRequest.params.initUrl;
                    // The init URL's host selects which WebView cookie is read; a sub-cookie
                    // extracted from it, when present, is added as the gsid parameter.
                    String fromUrl = Uri.parse( initUrl ).getHost();
                    HashMap<String, String> params1 = new NetParamHashMap();
                    params1.putAll( CommonParams.buildCommonParams() );
                    params1.putAll( InitRequest.buildParams( initRequest.params ) );
                    if (!TextUtils.isEmpty( fromUrl )) {
                        String cookie = CookieManager.getInstance().getCookie( fromUrl );
                        String subCookie = CommonParams.extractSubCookie( cookie );
                        if (!TextUtils.isEmpty( subCookie )) {
                            params1.put( "gsid", subCookie );
                        }
                    }
                    // The same parameters go both into the URL query and to the request object.
                    String appendUrl = UrlBuilder.appendParams( initUrl, params1 );
                    CustomMapUrlRequest request2 = new CustomMapUrlRequest( appendUrl, params1 );
                    request2.execute( new SuccessListener() {
                                    @Override
                                    public final void onSuccess( Object data ) {
                                        // The success data is cast to JSONObject without a type
                                        // check.
                                        JSONObject jsonObject = (JSONObject) data;
                                        jsonObject.toString();
                                        if (initRequest.callback != null) {
                                            UploadRecord record = new UploadRecord();
                                            // Response keys map to record fields under other
                                            // names: upload_url to fileId, check_url to fileName,
                                            // fileToken to filePath, length to status and urlTag
                                            // to fileSize; onInit reads them back the same way.
                                            record.fileId = jsonObject.optString( "upload_url" );
                                            record.fileName = jsonObject.optString( "check_url" );
                                            record.filePath = jsonObject.optString( "fileToken" );
                                            record.status = jsonObject.optInt( "length" );
                                            record.fileSize = jsonObject.optLong( "urlTag" );
                                            // The record is accepted only with a positive length,
                                            // an upload URL and a file token; otherwise
                                            // onInitError reports "Init Back info invalid".
                                            boolean b1 = record.status > 0 && !TextUtils.isEmpty( record.fileId ) && !TextUtils.isEmpty( record.filePath );
                                            if (b1) {
                                                initRequest.callback.onInit( record );
                                            } else {
                                                initRequest.callback.onInitError( "Init Back info invalid" );
                                            }
                                        }
                                    }
                                },
                            new ErrorListener() {
                                @Override
                                public final void onError( NetError netError ) {
                                    // Network failures go through the init callback, so they reach
                                    // the listener the same way invalid responses do.
                                    initRequest.callback.onInitError( netError.getErrorDesc() );
                                }
                            } );
                }
            }

            @Override
            public final void onDiscoveryError( String errorInfo ) {
                String t = TAG;
                if (listener != null) {
                    listener.onError( errorInfo );
                }
            }
        };
        request.callback = callback;

        // Discovery runs with an empty parameter map and is the first network call of the chain.
        MultimediaMultidiscoveryRequest discoveryRequest = new MultimediaMultidiscoveryRequest( new HashMap<String, String>() );
        discoveryRequest.execute( new SuccessListener() {
                        @Override
                        public final void onSuccess( Object data ) {
                            JSONObject jsonObject = (JSONObject) data;
                            if (request.callback != null) {
                                // The image settings sit under data.image; each missing level
                                // reports its own error message.
                                JSONObject jsonObject1 = jsonObject.optJSONObject( "data" );
                                if (jsonObject1 == null) {
                                    request.callback.onDiscoveryError( "Discovery data error" );
                                    return;
                                }
                                JSONObject jsonObject2 = jsonObject1.optJSONObject( "image" );
                                if (jsonObject2 == null) {
                                    request.callback.onDiscoveryError( "Discovery image null" );
                                    return;
                                }
                                DiscoveryInfo info = DiscoveryInfo.fromJson( jsonObject2 );
                                // Discovery must supply init, upload and check URLs, though only
                                // initUrl is used afterwards.
                                boolean b = !TextUtils.isEmpty( info.initUrl ) && !TextUtils.isEmpty( info.uploadUrl ) && !TextUtils.isEmpty( info.checkUrl );
                                if (b) {
                                    request.callback.onDiscovered( info );
                                } else {
                                    request.callback.onDiscoveryError( "Discovery image invalid" );
                                }
                            }
                        }
                    },
                new ErrorListener() {
                    @Override
                    public final void onError( NetError netError ) {
                        // Errors go straight to the discovery callback set above.
                        request.callback.onDiscoveryError( netError.getErrorDesc() );
                    }
                } );
    }

    /**
     * "计算文件MD5值"
     *
     * @param file File
     * @return String
     */
    private static String computeMd5( File file ) {
        // Stays null for anything that is not a regular file, or when hashing throws.
        String md5 = null;
        //如果是文件，进行md5值得计算
        if (file.isFile()) {
            byte buffer[] = new byte[1024];
            int len;
            try {
                //md5表示使用MD5算法
                MessageDigest digest = MessageDigest.getInstance( "MD5" );
                FileInputStream in = new FileInputStream( file );
                try {
                    // Reads 1 KB at a time, so the file is never held whole in memory.
                    while ((len = in.read( buffer, 0, 1024 )) != -1) {
                        digest.update( buffer, 0, len );
                    }
                } finally {
                    // Closing in finally releases the stream even when a read throws.
                    in.close();
                }
                //获取文件的MD5值，md5是由系统计算而来，不是人为随意指定的
                byte[] bytes = digest.digest();
                //byte[]值不容易阅读，因此进行Hex转换
                md5 = toHex( bytes );
            } catch (Exception e) {
                // Any exception, such as an unavailable MD5 algorithm or an I/O error, is printed
                // and leaves the result null.
                e.printStackTrace();
            }
        }

        return md5;
    }

    /**
     * "md5值字符化"
     * Hex(十六进制)转换
     * 因为md5值得到的byte[]类型数组不便于阅读，因此才对其进行该步骤转换
     *
     * @param bytes bytes
     * @return String
     */
    private static String toHex( byte[] bytes ) {
        // Each byte becomes two lowercase hex digits: 0x0A gives "0a" and -1 gives "ff", so a
        // 16-byte MD5 gives 32 characters.
        StringBuilder ret = new StringBuilder( "" );
        if ((bytes != null) && (bytes.length > 0)) {
            for (int i = 0; i < bytes.length; i++) {
                //1、首先将byte类型的值与0xFF进行按位与操作，目的防止byte类型的值为负值（因为byte是有符号的，高位是符号位，0为正，1为负）
                //2、toHexString不足两位补零操作
                String hex = Integer.toHexString( bytes[i] & 0xFF );
                if (hex.length() < 2) {
                    ret.append( 0 );
                }
                ret.append( hex );
            }
            return ret.toString();
        }

        // Null or empty input gives null, not an empty string.
        return null;
    }
}
