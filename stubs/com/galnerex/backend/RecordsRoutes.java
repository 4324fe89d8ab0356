package com.galnerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 【替身】后端替身的模考记录接口：每个用户的已完成记录和批改记录（分页，新的在前）、批改任务的成绩、成绩单。
 * 数据在 backend-data/records.json（用户 id → 交卷记录，交卷时间按替身启动时刻倒推）。
 * 评分中（status 0）的记录在交卷 scoreAfter 秒后变为已评分；没写 scoreAfter 的用系统属性
 * backend.records.scoreDelay（秒，缺省 20，每次请求时读取，测试可改短）。
 */
final class RecordsRoutes {

    private static final int PAGE_SIZE = 10;

    private RecordsRoutes() {
    }

    static void register(BackendServer s) {
        JsonObject records;
        Map<String, String> paperNames = new HashMap<>();
        try {
            records = s.readData("records.json").getAsJsonObject();
            for (JsonElement paper : s.readData("mockexam.json").getAsJsonObject().getAsJsonArray("papers")) {
                paperNames.put(paper.getAsJsonObject().get("id").getAsString(), paper.getAsJsonObject().get("name").getAsString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long start = System.currentTimeMillis();
        String api = BackendServer.API + "mockexam/records/";
        s.route(api + "completed", r -> page(r, userRecords(s, r, records, paperNames, start), true));
        s.route(api + "pending", r -> page(r, userRecords(s, r, records, paperNames, start), false));
        s.route(api + "task_score", r -> find(userRecords(s, r, records, paperNames, start), "taskId", r.param("task_id")));
        s.route(api + "report", r -> {
            JsonObject record = find(userRecords(s, r, records, paperNames, start), "id", r.param("id"));
            if (record.get("scoreStatus").getAsInt() == 0) {
                throw new BackendServer.Refusal(400, "评分中，请稍后查看");
            }
            return record;
        });
    }

    /**
     * 当前用户的记录（此刻的评分状态），按交卷时间从新到旧
     */
    private static List<JsonObject> userRecords(BackendServer s, BackendServer.Request r, JsonObject records,
                                                Map<String, String> paperNames, long start) throws BackendServer.Refusal {
        JsonArray mine = records.getAsJsonArray(s.requireUser(r).get("id").getAsString());
        List<JsonObject> result = new ArrayList<>();
        if (mine == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonElement element : mine) {
            JsonObject data = element.getAsJsonObject();
            long submit = start - data.get("submitAgo").getAsLong() * 1000;
            int status = data.get("status").getAsInt();
            if (status == 0) {
                long after = data.has("scoreAfter") ? data.get("scoreAfter").getAsLong()
                        : Long.getLong("backend.records.scoreDelay", 20);
                if (after >= 0 && now >= submit + after * 1000) {
                    status = 1;
                }
            }
            JsonObject record = new JsonObject();
            record.add("id", data.get("id"));
            record.add("taskId", data.get("taskId"));
            record.add("pagerId", data.get("pagerId"));
            record.addProperty("astring", paperNames.getOrDefault(data.get("pagerId").getAsString(), "模考试卷"));
            record.addProperty("exaEnddate", format.format(new Date(submit)));
            record.addProperty("scoreStatus", status);
            record.addProperty("score", status == 0 ? "" : data.get("score").getAsString());
            record.add("totalScore", data.get("totalScore"));
            result.add(record);
        }
        result.sort((a, b) -> b.get("exaEnddate").getAsString().compareTo(a.get("exaEnddate").getAsString()));
        return result;
    }

    /**
     * 一页记录：page 从 1 开始，超出时为空列表；scoredOnly 时只要已评分的（已完成）
     */
    private static JsonArray page(BackendServer.Request r, List<JsonObject> records, boolean scoredOnly)
            throws BackendServer.Refusal {
        int page;
        try {
            page = Integer.parseInt(r.param("page"));
        } catch (NumberFormatException e) {
            throw new BackendServer.Refusal(400, "页码不对");
        }
        JsonArray result = new JsonArray();
        int index = 0;
        for (JsonObject record : records) {
            if ((!scoredOnly || record.get("scoreStatus").getAsInt() != 0) && index++ / PAGE_SIZE == page - 1) {
                result.add(record);
            }
        }
        return result;
    }

    private static JsonObject find(List<JsonObject> records, String key, String value) throws BackendServer.Refusal {
        for (JsonObject record : records) {
            if (record.get(key).getAsString().equals(value)) {
                return record;
            }
        }
        throw new BackendServer.Refusal(404, "记录不存在");
    }
}
