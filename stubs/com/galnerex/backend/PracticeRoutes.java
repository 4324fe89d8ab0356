package com.galnerex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Map;

/**
 * 【替身】后端替身的练习和系统信息接口：系统信息（地址指向本服务）、换班级（用户信息由 SettingsRoutes 提供）。
 * 数据在 backend-data/practice.json（systemInfo：各应用的系统信息；classes：可选的班级），
 * 练习页（H5）是 files/h5/index.html。
 */
final class PracticeRoutes {

    private PracticeRoutes() {
    }

    static void register(BackendServer s) {
        JsonObject data;
        try {
            data = s.readData("practice.json").getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.route(BackendServer.API + "system/info", r -> systemInfo(s, data, r));
        s.route(BackendServer.API + "user/modify-class", r -> modifyClass(s, data, r));
    }

    /**
     * 系统信息：app_id 为空时给默认（第一个）应用；地址、图片都是本服务的完整地址
     */
    private static Object systemInfo(BackendServer s, JsonObject data, BackendServer.Request r)
            throws BackendServer.Refusal {
        if (!"android".equals(r.param("mobile_sys"))) {
            throw new BackendServer.Refusal(400, "不支持的系统");
        }
        String appId = r.param("app_id");
        for (JsonElement element : data.getAsJsonArray("systemInfo")) {
            JsonObject info = element.getAsJsonObject().deepCopy();
            if (appId == null || appId.isEmpty() || appId.equals(info.get("appId").getAsString())) {
                String base = s.baseUrl();
                JsonObject url = new JsonObject();
                url.addProperty("m", base + "/files/h5/index.html");
                url.addProperty("api", base + BackendServer.API);
                url.addProperty("api2", base + "/api2/");
                info.add("url", url);
                for (String group : new String[]{"image", "apps"}) {
                    for (Map.Entry<String, JsonElement> field : info.getAsJsonObject(group).entrySet()) {
                        if (field.getValue().getAsString().startsWith("/")) {
                            field.setValue(new JsonPrimitive(base + field.getValue().getAsString()));
                        }
                    }
                }
                return Collections.singletonList(info);
            }
        }
        throw new BackendServer.Refusal(404, "应用不存在");
    }

    /**
     * 换班级：class_id 是 classes 里的班级，用户的班级和学校随之改变
     */
    private static Object modifyClass(BackendServer s, JsonObject data, BackendServer.Request r)
            throws BackendServer.Refusal {
        JsonObject user = s.requireUser(r);
        for (JsonElement element : data.getAsJsonArray("classes")) {
            JsonObject clazz = element.getAsJsonObject();
            if (clazz.get("class_id").getAsString().equals(r.param("class_id"))) {
                for (Map.Entry<String, JsonElement> field : clazz.entrySet()) {
                    user.add(field.getKey(), field.getValue());
                }
                JsonObject result = clazz.deepCopy();
                result.add("truename", user.get("truename"));
                return result;
            }
        }
        throw new BackendServer.Refusal(404, "班级不存在");
    }
}
