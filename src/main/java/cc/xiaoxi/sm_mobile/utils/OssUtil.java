/*
 * Uploads one local file in two asynchronous steps. First it POSTs to Api.API_OSS, which LiteHttp
 * parses into an OssToken. If that token reports status 200, it then puts the file through an
 * OSSClient built from the token. OssPost starts the chain, putObject runs only from the token
 * success path, and postFailure is the common exit for a rejected token, a failed token request
 * and a failed upload. Both outcomes are posted to the main looper and go to whatever mCallBack
 * holds when the runnable runs, so a callback added after OssPost but before completion still
 * receives the result.
 */
package cc.xiaoxi.sm_mobile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.io.File;

import cc.xiaoxi.sm_mobile.Common.Api;

/**
 * 上传自制书籍的压缩包到 OSS：先向 Api.API_OSS 取临时凭证（STS），再异步 putObject 到凭证给出的
 * bucket，对象名为 "isbn/文件名"。结果在主线程通过 OssUtilCallBack 回调，成功时带上文件的访问地址。
 */
public class OssUtil {

    /**
     * Api.API_OSS 返回的临时凭证，字段名即 JSON 的键。
     */
    public static class OssToken {
        /**
         * Compared with 200 in OssPost; any other value is treated as a failed token and ends the
         * upload.
         */
        public int StatusCode;
        public String AccessKeyId;
        public String AccessKeySecret;
        public String SecurityToken;
        public String Expiration;
        public String Bucket;
        public String Endpoint;

        @Override
        public String toString() {
            // Leaves AccessKeySecret and SecurityToken out, so OssPost can log the token with only
            // its id, expiry, bucket and endpoint.
            return "OssToken{" +
                    "StatusCode=" + StatusCode +
                    ", AccessKeyId='" + AccessKeyId + '\'' +
                    ", Expiration='" + Expiration + '\'' +
                    ", Bucket='" + Bucket + '\'' +
                    ", Endpoint='" + Endpoint + '\'' +
                    '}';
        }
    }

    /**
     * 上传结果回调，在主线程调用。
     */
    public static abstract class OssUtilCallBack {

        /**
         * Receives the PutObjectResult together with the public object URL that putObject builds
         * from the same bucket and key it uploaded to.
         */
        public abstract void OssClientBackSuccess(PutObjectResult result, String ossResultUrl);

        /**
         * @param request 上传请求；取凭证失败时还没有请求，为 null
         */
        public void OssClientBackFailure(PutObjectRequest request) {
            LogUtil.i("OssClientBackFailure:" + request);
        }
    }

    private Context mContext;
    private File mFile;
    private String mIsbn;
    private OssUtilCallBack mCallBack;
    /**
     * Bound to the main looper, so both outcomes reach mCallBack on the UI thread, whichever
     * thread the LiteHttp and OSS callbacks run on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public OssUtil(Context context, File file, String isbn) {
        mContext = context;
        mFile = file;
        mIsbn = isbn;
    }

    /**
     * Keeps a single callback and replaces any earlier one; with null, outcomes still appear in
     * the log but no caller is told.
     */
    public void addOssUtilCallBack(OssUtilCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 开始上传：取凭证成功后再上传文件，都是异步的。
     */
    public void OssPost() {
        // The empty braces make an anonymous subclass, which keeps the OssToken type argument
        // available for parsing the JSON reply.
        CommonUtil.getInstance().mLiteHttp.executeAsync(new JsonAbsRequest<OssToken>(Api.API_OSS) {
        }.setMethod(HttpMethods.Post)
                .setHttpListener(new HttpListener<OssToken>() {
                    @Override
                    public void onSuccess(OssToken token, Response<OssToken> response) {
                        super.onSuccess(token, response);
                        LogUtil.i("OssPost token=" + token);
                        // A null body or any status other than 200 stops here with a null request;
                        // a null request is how the failure callback tells a token failure from an
                        // upload failure.
                        if (token == null || token.StatusCode != 200) {
                            postFailure(null);
                        } else {
                            putObject(token);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<OssToken> response) {
                        super.onFailure(e, response);
                        LogUtil.i("OssPost token failure=" + e);
                        postFailure(null);
                    }
                }));
    }

    private void putObject(OssToken token) {
        OSSCredentialProvider provider = new OSSStsTokenCredentialProvider(token.AccessKeyId,
                token.AccessKeySecret, token.SecurityToken);
        // A new client is built for each upload from the token's endpoint and temporary
        // credentials, and it is given the application context rather than the caller's context.
        final OSS oss = new OSSClient(mContext.getApplicationContext(), token.Endpoint, provider);
        final String bucket = token.Bucket;
        // Example: isbn 978000 and file book.zip give the key 978000/book.zip inside token.Bucket.
        final String key = mIsbn + "/" + mFile.getName();
        PutObjectRequest request = new PutObjectRequest(bucket, key, mFile.getAbsolutePath());
        LogUtil.i("OssPost putObject " + bucket + "/" + key);
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, final PutObjectResult result) {
                // The URL is computed before posting, so the main-thread runnable only hands over
                // values that are already finished.
                final String url = oss.presignPublicObjectURL(bucket, key);
                LogUtil.i("OssPost success ETag=" + result.getETag() + ", url=" + url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            mCallBack.OssClientBackSuccess(result, url);
                        }
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                LogUtil.i("OssPost failure client=" + clientException + ", service=" + serviceException);
                // Unlike the token failures, this passes the failed request, so the callback can
                // see which bucket and key did not upload.
                postFailure(request);
            }
        });
    }

    /**
     * Common failure exit: request is null for token problems and is the failed put request
     * otherwise.
     */
    private void postFailure(final PutObjectRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    mCallBack.OssClientBackFailure(request);
                }
            }
        });
    }
}
