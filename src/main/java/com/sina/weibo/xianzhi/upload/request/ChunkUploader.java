/*
 * Uploads a file's chunks one after another on a background thread and returns the server's token
 * for the finished file. UploadTask calls upload(), which reads each chunk with ChunkReader, posts
 * it with its offset, file token, type, URL tag and hash, and moves to the next chunk only after
 * the response counts as success. A chunk may fail once and be resent; a second failure in a row
 * stops the upload. The shared FileChunkInfo records the index reached, and onPostExecute hands
 * the token or an error text to callback.
 */
package com.sina.weibo.xianzhi.upload.request;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.sina.weibo.exception.WeiboApiException;
import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.exception.WeiboParseException;
import com.sina.weibo.sdk.utils.MD5;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.manager.UrlBuilder;
import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.network.NetRequest;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.network.params.CommonParams;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;
import com.sina.weibo.xianzhi.upload.ChunkReader;
import com.sina.weibo.xianzhi.upload.FileChunkInfo;
import com.sina.weibo.xianzhi.upload.callback.UploadCallback;
import com.sina.weibo.xianzhi.upload.info.UploadChunk;
import com.sina.weibo.xianzhi.upload.info.UploadResponse;
import com.sina.weibo.xianzhi.upload.info.UploadToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 负责上传单个分块(AsyncTask)
 * 负责整个文件的上传(AsyncTask)
 */
public class ChunkUploader {
    private static final String TAG = ChunkUploader.class.getSimpleName();
    //上传结果回调
    public UploadCallback callback;
    //分块参数
    private FileChunkInfo chunkInfo;
    //是否终止上传
    private boolean finished;
    //重试次数
    private int retryCount;

    /**
     * The info is shared with the caller, not copied, so progress written into currentChunkIndex
     * is visible there.
     */
    public ChunkUploader( FileChunkInfo info ) {
        chunkInfo = info;
    }

    /**
     * 实现文件的分割及上传
     *
     * @return UploadToken
     * @throws WeiboIOException     WeiboIOException
     * @throws WeiboParseException  WeiboParseException
     * @throws WeiboApiException    WeiboApiException
     */
    public final UploadToken upload() throws WeiboIOException, WeiboParseException, WeiboApiException {
        //分块大小
        int chunkSize = chunkInfo.chunkSize;
        //分块总数
        int chunkCount = chunkInfo.chunkTotalCount;
        //当前正在上传分块
        int currentChunk = chunkInfo.currentChunkIndex;
        //需要续传的offset
        int offset = currentChunk * chunkSize;
        //最后图片结果
        UploadToken token = null;
        //打开文件
        File file = new File( chunkInfo.filePath );

        // Resuming starts at currentChunkIndex times chunkSize: index 2 with 512000-byte chunks
        // begins at byte 1024000. A missing file throws before any request.
        if (!file.exists()) {
            throw new WeiboIOException();
        }
        // One reader serves every chunk; only its offset changes between iterations.
        ChunkReader reader = new ChunkReader( file );
        reader.chunkSize = chunkSize;
        //分块上传
        while (currentChunk < chunkCount && !finished) {
            reader.offset = offset;
            UploadChunk chunk = new UploadChunk();
            chunk.chunkInfo = chunkInfo;
            // readChunk gives null when the file is gone or unreadable; the hash is then empty and
            // the request body null.
            byte[] data = reader.readChunk();
            //读取每个分块数据
            String hash = data != null ? MD5.hexdigest( data ) : "";
            // The request below is built from offset, uploadId (the chunk hash), data and
            // chunkInfo.
            chunk.offset = offset;
            chunk.uploadId = hash;
            chunk.data = data;
            chunk.checksum = NetworkUtil.getNetworkTypeName();
            chunk.index = chunkCount;
            chunk.chunkCount = currentChunk;
            chunk.retryCount = data != null ? data.length : chunkSize;
            chunk.timestamp = file.length();
            StringBuilder sb = new StringBuilder(  );
            sb.append( "currentChunck/chunckCount:" ).append( currentChunk ).append( "/" ).append( chunkCount );
            //如果是最后一块标记该块是完整性
            boolean integrity = currentChunk + 1 == chunkCount;
            // integrity is true for the last chunk only, for example index 2 of 3, and decides
            // whether this response supplies the final token.
            try {
                //上传分块数据
                String uploadId = chunk.uploadId;
                String uploadStartLocation = String.valueOf( chunk.offset );
                String token2 = chunk.chunkInfo.file_token;
                String type = chunk.chunkInfo.fileType;
                String urlTag = chunk.chunkInfo.urlTag;
                String uploadHost = chunk.chunkInfo.uploadHost;
                String checkSection = uploadId;
                //取上传地址的host，用于读取cookie
                String fromUrl = Uri.parse( uploadHost ).getHost();
                //传图参数拼接上传
                HashMap<String, String> params = new NetParamHashMap();
                // Query parameters: file token, byte start offset, chunk hash, type and URL tag,
                // then the common parameters, plus gsid from the upload host's cookie when one is
                // found.
                params.put( "filetoken", token2 );
                params.put( "startloc", uploadStartLocation );
                params.put( "sectioncheck", checkSection );
                params.put( "type", type );
                params.put( "urltag", urlTag );
                params.putAll( CommonParams.buildCommonParams() );
                if (!TextUtils.isEmpty( fromUrl )) {
                    String cookie = CookieManager.getInstance().getCookie( fromUrl );
                    String subCookie = CommonParams.extractSubCookie( cookie );
                    if (!TextUtils.isEmpty( subCookie )) {
                        params.put( "gsid", subCookie );
                    }
                }

                String appendUrl = UrlBuilder.appendParams( uploadHost, params );
                //请求参数Header自定义 直接post文件流
                NetRequest request = new JsonObjectRequest( 1, appendUrl ) {
                    @Override
                    public final Map<String, String> getHeaders() {
                        // Adds the upload marker, the logged-in uid, the raw binary content type
                        // and the session id shared by every chunk of this file.
                        Map<String, String> headers = super.getHeaders();
                        headers.put( "SNRT", "upload" );
                        headers.put( "X-Log-Uid", LoginChecker.uid );
                        headers.put( "Content-Type", "application/octet-stream;charset=UTF-8" );
                        headers.put( "X-Sessionid", chunkInfo.sessionId );
                        return headers;
                    }
                };
                //put request stream
                byte[] content = chunk.data;
                // The chunk bytes are passed to executeWithBody as the request body, matching the
                // octet-stream Content-Type header.
                request.prepare();
                // The parsed JSON response comes back directly; a null result leaves every
                // response field null, which counts as failure.
                JSONObject jsonObject = (JSONObject) request.executor.executeWithBody( request, "HttpRequest", content );
                if (jsonObject != null) {
                    jsonObject.toString();
                }

                UploadResponse response = new UploadResponse();
                if (jsonObject != null) {
                    response.succ = jsonObject.optString( "succ" );
                    response.picId = jsonObject.optString( "pic_id" );
                    response.fid = jsonObject.optString( "fid" );
                    response.thumbnailPic = jsonObject.optString( "thumbnail_pic" );
                    response.bmiddlePic = jsonObject.optString( "bmiddle_pic" );
                    response.originalPic = jsonObject.optString( "original_pic" );
                    response.shortUrl = jsonObject.optString( "short_url" );
                    response.httpCode = jsonObject.optString( "http_code" );
                    response.error = jsonObject.optString( "error" );
                    response.errorCode = jsonObject.optString( "error_code" );
                    response.request = jsonObject.optString( "request" );
                }
                //校验成功策略：succ为true，或pic_id、fid任一不为空
                boolean b = "true".equals( response.succ ) || (!TextUtils.isEmpty( response.picId )) || (!TextUtils.isEmpty( response.fid ));

                if (b) {
                    //上传该块成功
                    currentChunk++;
                    // Only the last chunk's response becomes a token; middle chunks just advance.
                    if (integrity) {
                        //所有数据传完，返回值
                        String key = !TextUtils.isEmpty( response.picId ) ? response.picId : (!TextUtils.isEmpty( response.fid ) ? response.fid : "");
                        // The key prefers pic_id, then fid, then empty: {"fid":"abc"} gives key
                        // "abc", while token holds original_pic.
                        UploadToken uploadToken = new UploadToken();
                        uploadToken.key = key;
                        uploadToken.token = response.originalPic;
                        token = uploadToken;
                    } else {
                        // After chunk 0 of 512000 bytes the next offset is 512000, and the new
                        // index is written into the shared info.
                        offset = currentChunk * chunkSize;
                        chunkInfo.currentChunkIndex = currentChunk;
                    }
                    //重试计数消除不影响后续请求
                    retryCount = 0;
                } else {
                    //判定为上传结果出错
                    if (retryCount > 0) {
                        //重试后仍出错，抛出异常
                        StringBuilder sb1 = new StringBuilder();
                        sb1.append( "[chunk upload result error]" ).append( "total:" ).append( chunkCount ).append( "/" ).append( "cur:" ).append( currentChunk );
                        // This throw is caught by the catch below, which rethrows it because
                        // retryCount is already positive.
                        throw new WeiboIOException();
                    }
                    //记录重试
                    retryCount++;
                }
            } catch (WeiboIOException e) {
                // A first I/O failure only counts a retry; the loop then resends the same chunk,
                // since offset and currentChunk are unchanged.
                if (retryCount > 0) {
                    e.printStackTrace();
                    throw e;
                }
                retryCount++;
            }
        }
        //如果全部循环完，token还是null，证明最后一次上传不完整且结果出错
        if (token == null) {
            // Reached when the loop never ran, as with zero chunks, or stopped before a last chunk
            // succeeded.
            throw new WeiboIOException();
        }

        return token;
    }

    /**
     * AsyncTask实现的分块上传
     */
    public final class UploadTask extends AsyncTask {
        @Override
        protected final Object doInBackground( Object[] objs ) {
            return uploadChunks();
        }

        private UploadToken uploadChunks() {
            // Starts as an empty token, so any caught exception yields a token without a key,
            // which onPostExecute treats as failure.
            UploadToken token = new UploadToken();
            try {
                token = upload();
            } catch (WeiboIOException e) {
                e.printStackTrace();
            } catch (WeiboParseException e) {
                e.printStackTrace();
            } catch (WeiboApiException e) {
                e.printStackTrace();
            }
            return token;
        }

        @Override
        protected final void onPostExecute( Object obj ) {
            // A null or keyless token becomes an error message; otherwise the token is passed on.
            UploadToken token = (UploadToken) obj;
            if (token == null || TextUtils.isEmpty( token.key )) {
                //上传图片失败
                String TAG = ChunkUploader.TAG;
                if (callback != null) {
                    callback.onError( "onPostExecute: UploadResultWrap fail" );
                }
            } else {
                String TAG = ChunkUploader.TAG;
                if (callback != null) {
                    callback.onSuccess( token );
                }
            }
        }

        /**
         * A cancelled task skips onPostExecute, and this empty handler means callback is never
         * told.
         */
        @Override
        protected final void onCancelled() {
        }
    }
}
