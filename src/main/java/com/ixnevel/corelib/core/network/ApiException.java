/*
 * One error type for failed requests, carrying a string code, a message for the user and whether
 * the cause was the network. from maps any throwable to it. An existing ApiException passes
 * through unchanged. An HTTP error status is read through the response envelope, I/O errors become
 * network errors, and anything else becomes a parse failure.
 */
package com.ixnevel.corelib.core.network;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * 请求失败：服务器拒绝（带服务器的 code 和提示）或网络错误
 */
public class ApiException extends RuntimeException {

    /**
     * 网络错误的 code
     */
    public static final String CODE_NETWORK = "-1";

    /**
     * 数据解析失败的 code
     */
    public static final String CODE_PARSE = "-2";

    private final String code;
    private final boolean networkError;

    public ApiException(String code, String message, boolean networkError) {
        super(message);
        this.code = code;
        this.networkError = networkError;
    }

    public String getCode() {
        return code;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    /**
     * 把请求过程中的任意异常归为服务器拒绝或网络错误
     */
    public static ApiException from(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof HttpException) {
            // 服务器用 HTTP 状态码拒绝，响应体仍是外壳，取出其中的 code 和提示
            HttpException httpException = (HttpException) e;
            ResponseBody errorBody = httpException.response() == null ? null : httpException.response().errorBody();
            try {
                if (errorBody != null) {
                    // unwrap throws an ApiException for any envelope code other than 200, which is
                    // returned with the server's code and msg. Example: status 401 with body
                    // {"code":401,"msg":"x"} gives code "401" and message "x". An envelope whose
                    // code is 200 returns normally and falls through to the status fallback.
                    RetrofitClient.unwrap(errorBody.string());
                }
            } catch (ApiException refusal) {
                return refusal;
            } catch (Exception ignored) {
                // 响应体不是外壳，按状态码处理
            }
            return new ApiException(String.valueOf(httpException.code()), "服务器错误（" + httpException.code() + "）", false);
        }
        if (e instanceof IOException) {
            return new ApiException(CODE_NETWORK, "网络连接失败，请检查网络", true);
        }
        // Reached by runtime errors that are not I/O errors, such as Gson syntax errors thrown
        // while converting.
        return new ApiException(CODE_PARSE, "数据解析失败", false);
    }
}
