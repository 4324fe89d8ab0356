package com.galnerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * 【替身】后端替身的配音接口：筛选条件（学段、分类）、按条件分页的视频列表、一个视频的配音数据。
 * 数据在 backend-data/dubbing.json（periods、types、videos、pageSize），视频和封面在 files/dubbing/。
 * 会员视频（free 不为 1）的配音数据只给会员（用户的 is_vip 为 1）。
 */
final class DubbingRoutes {

    private DubbingRoutes() {
    }

    static void register(BackendServer s) {
        JsonObject data;
        try {
            data = s.readData("dubbing.json").getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.route(BackendServer.API + "video/query", r -> {
            s.requireUser(r);
            JsonObject result = new JsonObject();
            result.add("periods", data.get("periods"));
            result.add("types", data.get("types"));
            return result;
        });
        s.route(BackendServer.API + "video/index", r -> videoList(s, data, r));
        s.route(BackendServer.API + "video/info", r -> videoInfo(s, data, r));
    }

    /**
     * 一页视频：学段、分类为 "0" 时不按它筛选，page 从 1 开始
     */
    private static Object videoList(BackendServer s, JsonObject data, BackendServer.Request r)
            throws BackendServer.Refusal {
        s.requireUser(r);
        int page;
        try {
            page = Integer.parseInt(r.param("page"));
        } catch (NumberFormatException e) {
            throw new BackendServer.Refusal(400, "页码不对");
        }
        int pageSize = data.get("pageSize").getAsInt();
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            if (matches(r.param("period_id"), video.get("period")) && matches(r.param("type_id"), video.get("type"))
                    && index++ >= (page - 1) * pageSize && list.size() < pageSize) {
                JsonObject item = new JsonObject();
                item.add("videoKey", video.get("videoKey"));
                item.add("title", video.get("title"));
                item.addProperty("imgpath", fileUrl(s, video, "cover"));
                item.add("free", video.get("free"));
                list.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("videoList", list);
        return result;
    }

    private static boolean matches(String filter, JsonElement value) {
        return filter == null || filter.isEmpty() || "0".equals(filter) || filter.equals(value.getAsString());
    }

    /**
     * 一个视频的配音数据：字幕句子、视频和封面的完整地址
     */
    private static Object videoInfo(BackendServer s, JsonObject data, BackendServer.Request r)
            throws BackendServer.Refusal {
        JsonObject user = s.requireUser(r);
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            if (video.get("videoKey").getAsString().equals(r.param("video_key"))) {
                if (video.get("free").getAsInt() != 1 && (!user.has("is_vip") || user.get("is_vip").getAsInt() != 1)) {
                    throw new BackendServer.Refusal(403, "该视频仅限会员配音");
                }
                JsonObject result = new JsonObject();
                result.add("videoKey", video.get("videoKey"));
                result.add("title", video.get("title"));
                result.addProperty("imgpath", fileUrl(s, video, "cover"));
                result.addProperty("videoUrl", fileUrl(s, video, "video"));
                result.add("videoSubtitleList", video.get("sentences"));
                return result;
            }
        }
        throw new BackendServer.Refusal(404, "视频不存在");
    }

    private static String fileUrl(BackendServer s, JsonObject video, String field) {
        return s.baseUrl() + BackendServer.FILES + "dubbing/" + video.get(field).getAsString();
    }
}
