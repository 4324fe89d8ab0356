/*
 * Builds Retrofit service implementations that share one OkHttp client and decode every response
 * body through the envelope converter. The converter reads the body, lets unwrap reject any code
 * other than 200 by throwing ApiException, and converts only the data member to the declared
 * return type with the shared GSON. create takes either the default base URL or an explicit one;
 * ApiException.from also calls unwrap on error bodies.
 */
package com.ixnevel.corelib.core.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnevel.corelib.core.AppConfigs;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 共用的 Retrofit / OkHttp，各接口类（MyApi、MockExamApi、ApiClient ...）用 {@link #create} 取得接口实现。
 * <p>
 * 后端的响应外壳：{"code":200,"msg":"...","data":...}。code 为 200 表示成功，data 是结果（成功时不为 null）；
 * 其他 code 表示服务器拒绝了请求，msg 是给用户看的原因，HTTP 状态码与 code 相同（如 401）。
 * 外壳只在 {@link #unwrap} 里拆开，所以接口声明的返回类型就是 data 的类型。
 */
public final class RetrofitClient {

    public static final Gson GSON = new Gson();

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private RetrofitClient() {
    }

    /**
     * 以原生接口地址（AppConfigs.NATIVE_URL）为根地址创建接口
     */
    public static <S> S create(Class<S> service) {
        return create(AppConfigs.NATIVE_URL, service);
    }

    public static <S> S create(String baseUrl, Class<S> service) {
        // A new Retrofit is built on each call; only the OkHttp client is shared. The envelope
        // factory is listed first and returns a converter for every type, so Retrofit always uses
        // it for response bodies. It does not override requestBodyConverter, so
        // GsonConverterFactory still writes request bodies.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .addConverterFactory(new EnvelopeConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * 拆开响应外壳
     *
     * @return data
     * @throws ApiException 服务器拒绝（code 不是 200）
     */
    static JsonElement unwrap(String body) {
        JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
        // getAsString accepts the code as a number or as a string, so both 200 and "200" match
        // below.
        String code = envelope.get("code").getAsString();
        if (!"200".equals(code)) {
            JsonElement msg = envelope.get("msg");
            // A missing or null msg falls back to the default text, e.g. {"code":403,"msg":null}
            // gives code "403" with that default message.
            throw new ApiException(code, msg == null || msg.isJsonNull() ? "请求失败" : msg.getAsString(), false);
        }
        JsonElement data = envelope.get("data");
        // A missing data member comes back as JsonNull rather than null, so callers can always
        // call methods on the result.
        return data == null ? JsonNull.INSTANCE : data;
    }

    /**
     * 响应体：拆开外壳后把 data 转成接口声明的类型（String 类型直接给出 data 的文本）
     */
    private static final class EnvelopeConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return (Converter<ResponseBody, Object>) body -> {
                try {
                    JsonElement data = unwrap(body.string());
                    if (type == String.class) {
                        // A primitive gives its bare value, e.g. data "abc" gives abc without
                        // quotes; an object or array gives its JSON text.
                        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
                    }
                    return GSON.fromJson(data, type);
                } finally {
                    // The body is closed even when unwrap or Gson throws.
                    body.close();
                }
            };
        }
    }
}
