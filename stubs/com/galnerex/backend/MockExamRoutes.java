package com.galnerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * 【替身】后端替身的模考接口：按地区分页的试卷列表（带会员标记和未完成模考标记）、地区筛选条件。
 * 数据在 backend-data/mockexam.json（areas：地区分组和城市；papers：试卷）；
 * 未完成模考标记取自答题接口（AnswerRoutes）保存的考试。
 * 每个用户最近查看的地区记在内存里，作为筛选条件中的已选地区。
 */
final class MockExamRoutes {

    private static final int PAGE_SIZE = 10;

    private MockExamRoutes() {
    }

    static void register(BackendServer s, Predicate<JsonObject> hasUnfinished) {
        JsonObject data;
        try {
            data = s.readData("mockexam.json").getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, String> lastArea = new ConcurrentHashMap<>();
        s.route(BackendServer.API + "mockexam/list", r -> examList(s, data, lastArea, hasUnfinished, r));
        s.route(BackendServer.API + "mockexam/screening", r -> {
            JsonArray chosen = new JsonArray();
            String area = lastArea.getOrDefault(s.requireUser(r).get("id").getAsString(), "");
            if (!area.isEmpty()) {
                chosen.add(area);
            }
            JsonObject cur = new JsonObject();
            cur.add("area", chosen);
            JsonObject dic = new JsonObject();
            dic.add("area", data.get("areas"));
            JsonObject result = new JsonObject();
            result.add("curCondition", cur);
            result.add("dicCondition", dic);
            return result;
        });
    }

    /**
     * 试卷列表：area 为空时不限地区；page 从 1 开始，每页 10 份，超出时为空列表
     */
    private static Object examList(BackendServer s, JsonObject data, Map<String, String> lastArea,
                                   Predicate<JsonObject> hasUnfinished, BackendServer.Request r) throws BackendServer.Refusal {
        JsonObject user = s.requireUser(r);
        String area = r.param("area") == null ? "" : r.param("area");
        boolean known = area.isEmpty();
        for (JsonElement group : data.getAsJsonArray("areas")) {
            for (JsonElement city : group.getAsJsonObject().getAsJsonArray("citys")) {
                known |= area.equals(city.getAsJsonObject().get("id").getAsString());
            }
        }
        if (!known) {
            throw new BackendServer.Refusal(404, "地区不存在");
        }
        int page;
        try {
            page = Integer.parseInt(r.param("page"));
        } catch (NumberFormatException e) {
            throw new BackendServer.Refusal(400, "页码不对");
        }
        lastArea.put(user.get("id").getAsString(), area);
        JsonArray papers = new JsonArray();
        int index = 0;
        for (JsonElement element : data.getAsJsonArray("papers")) {
            JsonObject paper = element.getAsJsonObject();
            if ((area.isEmpty() || area.equals(paper.get("area").getAsString()))
                    && index++ / PAGE_SIZE == page - 1) {
                papers.add(paper);
            }
        }
        JsonObject result = new JsonObject();
        result.add("paper", papers);
        result.add("is_vip", user.get("is_vip"));
        result.addProperty("has_unfinished", hasUnfinished.test(user) ? 1 : 0);
        return result;
    }
}
