package com.galnerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * 【替身】后端替身的配音记录接口：当前用户的配音记录（分页，page 从 1 开始）和一条记录的内容
 * （原视频、配音音频的地址，各句的得分和评测结果 JSON）。
 * 数据在 backend-data/history.json（用户 id → 记录），视频的标题、封面、字幕和视频文件取自 dubbing.json；
 * 配音音频在 files/history/，文件不在时下载得到 404。
 */
final class HistoryRoutes {

    private HistoryRoutes() {
    }

    static void register(BackendServer s) {
        JsonObject history;
        JsonObject dubbing;
        try {
            history = s.readData("history.json").getAsJsonObject();
            dubbing = s.readData("dubbing.json").getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.route(BackendServer.API + "video/dubrecord-index", r -> {
            JsonArray mine = records(s, r, history);
            int page;
            try {
                page = Integer.parseInt(r.param("page"));
            } catch (NumberFormatException e) {
                throw new BackendServer.Refusal(400, "页码不对");
            }
            int pageSize = history.get("pageSize").getAsInt();
            JsonArray list = new JsonArray();
            for (int i = Math.max(0, (page - 1) * pageSize); i < Math.min(mine.size(), page * pageSize); i++) {
                JsonObject record = mine.get(i).getAsJsonObject();
                JsonObject video = video(dubbing, record);
                JsonObject item = new JsonObject();
                item.add("id", record.get("id"));
                item.add("title", video.get("title"));
                item.addProperty("imgpath", fileUrl(s, "dubbing/", video.get("cover")));
                item.add("score", record.get("score"));
                item.add("createTime", record.get("createTime"));
                item.add("free", video.get("free"));
                list.add(item);
            }
            return list;
        });
        s.route(BackendServer.API + "video/dubrecord-content", r -> {
            for (JsonElement element : records(s, r, history)) {
                JsonObject record = element.getAsJsonObject();
                if (record.get("id").getAsString().equals(r.param("dubrecord_id"))) {
                    return content(s, record, video(dubbing, record));
                }
            }
            throw new BackendServer.Refusal(404, "配音记录不存在");
        });
    }

    private static JsonArray records(BackendServer s, BackendServer.Request r, JsonObject history)
            throws BackendServer.Refusal {
        JsonArray mine = history.getAsJsonArray(s.requireUser(r).get("id").getAsString());
        return mine == null ? new JsonArray() : mine;
    }

    /**
     * 记录的内容：每一句的英文、中文取自视频字幕，得分和评测结果取自记录
     */
    private static JsonObject content(BackendServer s, JsonObject record, JsonObject video) {
        JsonObject result = new JsonObject();
        result.add("id", record.get("id"));
        result.add("videoKey", video.get("videoKey"));
        result.add("title", video.get("title"));
        result.addProperty("imgpath", fileUrl(s, "dubbing/", video.get("cover")));
        result.add("score", record.get("score"));
        result.add("free", video.get("free"));
        result.addProperty("orgPath", fileUrl(s, "dubbing/", video.get("video")));
        result.addProperty("dubPath", fileUrl(s, "history/", record.get("dub")));
        JsonArray subtitles = new JsonArray();
        JsonArray sentences = video.getAsJsonArray("sentences");
        JsonArray scores = record.getAsJsonArray("sentences");
        for (int i = 0; i < Math.min(sentences.size(), scores.size()); i++) {
            JsonObject sentence = sentences.get(i).getAsJsonObject();
            JsonObject score = scores.get(i).getAsJsonObject();
            JsonObject testResult = new JsonObject();
            JsonObject inner = new JsonObject();
            inner.add("overall", score.get("score"));
            inner.add("details", score.get("details"));
            testResult.add("result", inner);
            JsonObject subtitle = new JsonObject();
            subtitle.add("engText", sentence.get("engText"));
            subtitle.add("chText", sentence.get("chText"));
            subtitle.addProperty("score", score.get("score").getAsString());
            subtitle.addProperty("testResult", testResult.toString());
            subtitles.add(subtitle);
        }
        result.add("subtitleList", subtitles);
        return result;
    }

    private static JsonObject video(JsonObject dubbing, JsonObject record) {
        for (JsonElement element : dubbing.getAsJsonArray("videos")) {
            if (element.getAsJsonObject().get("videoKey").getAsString().equals(record.get("video").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalStateException("history.json 里的视频不在 dubbing.json：" + record.get("video"));
    }

    private static String fileUrl(BackendServer s, String dir, JsonElement name) {
        return s.baseUrl() + BackendServer.FILES + dir + name.getAsString();
    }
}
