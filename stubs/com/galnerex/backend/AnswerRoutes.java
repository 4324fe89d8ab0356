package com.galnerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 【替身】后端替身的答题接口：试卷首页、发布考试、开始考试、试卷原文；媒体文件在 files/mockexam/。
 * <p>
 * 试卷名和会员标记取自 mockexam.json 的 papers；各试卷的题目都用 answer.json 的 paper（试卷树），
 * tasks 是开始时已有的考试（user：用户 id，pager_id，started_ago：几秒前开始，last_problem：上次做到的题）。
 * 考试（任务）只保存在内存里；没有交卷接口，所以发布过的考试都算未完成。
 * <p>
 * 发布的规则：ignore_old=1 时丢弃该用户所有未完成的考试，发布新考试（status 1）；否则本试卷有未完成的考试时
 * 继续它（status 2，is_old 1）；别的试卷有未完成的考试时拒绝：还在时限内为 3，已超时为 4；都没有时发布新考试（1）。
 */
final class AnswerRoutes {

    /** 一次考试 */
    private static final class Task {
        String id;
        String user;
        String paper;
        long started;
        String lastProblem;
    }

    private AnswerRoutes() {
    }

    static void register(BackendServer s) {
        JsonObject data;
        JsonArray papers;
        try {
            data = s.readData("answer.json").getAsJsonObject();
            papers = s.readData("mockexam.json").getAsJsonObject().getAsJsonArray("papers");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject tree = data.getAsJsonObject("paper");
        long totalTime = tree.get("total_time").getAsLong();
        AtomicInteger ids = new AtomicInteger(100);
        List<Task> tasks = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("tasks")) {
            JsonObject seed = element.getAsJsonObject();
            Task task = newTask(ids, seed.get("user").getAsString(), seed.get("pager_id").getAsString());
            task.started = now() - seed.get("started_ago").getAsLong();
            task.lastProblem = seed.get("last_problem").getAsString();
            tasks.add(task);
        }

        s.route(BackendServer.API + "mockexam/answer_home", r -> {
            String user = s.requireUser(r).get("id").getAsString();
            JsonObject paper = findPaper(papers, r.param("paper_id"));
            String last = null;
            synchronized (tasks) {
                for (Task task : tasks) {
                    if (task.user.equals(user) && task.paper.equals(r.param("paper_id"))) {
                        last = task.lastProblem;
                    }
                }
            }
            return home(tree, paper, last);
        });
        s.route(BackendServer.API + "mockexam/publish", r -> {
            String user = s.requireUser(r).get("id").getAsString();
            String paperId = findPaper(papers, r.param("pager_id")).get("id").getAsString();
            JsonObject result = new JsonObject();
            synchronized (tasks) {
                if ("1".equals(r.param("ignore_old"))) {
                    tasks.removeIf(task -> task.user.equals(user));
                }
                Task same = null;
                Task other = null;
                for (Task task : tasks) {
                    if (task.user.equals(user)) {
                        if (task.paper.equals(paperId)) {
                            same = task;
                        } else {
                            other = task;
                        }
                    }
                }
                if (same == null && other != null) {
                    result.addProperty("status", remaining(other, totalTime) > 0 ? 3 : 4);
                    return result;
                }
                result.addProperty("status", same == null ? 1 : 2);
                if (same == null) {
                    same = newTask(ids, user, paperId);
                    tasks.add(same);
                }
                JsonObject publish = new JsonObject();
                publish.addProperty("task_id", same.id);
                publish.addProperty("is_old", result.get("status").getAsInt() == 2 ? 1 : 0);
                publish.addProperty("remaining_time", String.valueOf(remaining(same, totalTime)));
                result.add("data", publish);
            }
            return result;
        });
        s.route(BackendServer.API + "mockexam/start", r -> {
            String user = s.requireUser(r).get("id").getAsString();
            synchronized (tasks) {
                for (Task task : tasks) {
                    if (task.user.equals(user) && task.id.equals(r.param("task_id"))) {
                        if (task.started == 0) {
                            task.started = now();
                        }
                        JsonObject result = new JsonObject();
                        result.addProperty("starttime", task.started);
                        result.addProperty("retime", remaining(task, totalTime));
                        result.addProperty("resultid", task.id);
                        result.addProperty("result_end_time", format(task.started + totalTime));
                        if (task.lastProblem != null) {
                            JsonObject last = new JsonObject();
                            last.addProperty("id", task.lastProblem);
                            result.add("lastProblem", last);
                        }
                        return result;
                    }
                }
            }
            throw new BackendServer.Refusal(404, "考试不存在");
        });
        s.route(BackendServer.API + "mockexam/paper", r -> {
            s.requireUser(r);
            JsonObject paper = findPaper(papers, r.param("id"));
            JsonObject result = absolute(tree.deepCopy(), s.baseUrl()).getAsJsonObject();
            JsonObject pager = new JsonObject();
            pager.add("id", paper.get("id"));
            pager.add("aname", paper.get("name"));
            pager.addProperty("total_time", totalTime);
            result.add("pager", pager);
            result.add("id", paper.get("id"));
            return result;
        });
    }

    private static Task newTask(AtomicInteger ids, String user, String paper) {
        Task task = new Task();
        task.id = "t" + ids.incrementAndGet();
        task.user = user;
        task.paper = paper;
        return task;
    }

    private static JsonObject findPaper(JsonArray papers, String id) throws BackendServer.Refusal {
        for (JsonElement paper : papers) {
            if (paper.getAsJsonObject().get("id").getAsString().equals(id)) {
                return paper.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal(404, "试卷不存在");
    }

    /**
     * 试卷首页：大题的题数（有选项的题）和总分；做到 last 所在的大题为"未做完"（2），之前的为已做（1）
     */
    private static JsonObject home(JsonObject tree, JsonObject paper, String last) {
        JsonArray category = new JsonArray();
        int totalQuestion = 0;
        double totalScore = 0;
        boolean reached = last == null;
        for (JsonElement element : tree.getAsJsonArray("child")) {
            JsonObject section = element.getAsJsonObject();
            int[] count = {0};
            double[] score = {0};
            boolean[] holdsLast = {false};
            walk(section, last, count, score, holdsLast);
            JsonObject row = new JsonObject();
            row.add("category", section.get("category"));
            row.add("name", section.get("astring"));
            row.addProperty("quantity", count[0]);
            row.addProperty("total_score", trim(score[0]));
            row.addProperty("completed", reached ? 0 : holdsLast[0] ? 2 : 1);
            reached |= holdsLast[0];
            category.add(row);
            totalQuestion += count[0];
            totalScore += score[0];
        }
        JsonObject info = new JsonObject();
        info.add("id", paper.get("id"));
        info.add("aname", paper.get("name"));
        info.addProperty("my_score", "");
        info.add("total_time", tree.get("total_time"));
        info.addProperty("total_score", totalScore);
        info.add("category", tree.get("category"));
        info.addProperty("now_time", format(now()));
        info.addProperty("total_question", totalQuestion);
        info.addProperty("vip_need", paper.get("free").getAsInt() == 1 ? 0 : 1);
        JsonObject result = new JsonObject();
        result.add("paper", info);
        result.add("category", category);
        return result;
    }

    private static void walk(JsonObject node, String last, int[] count, double[] score, boolean[] holdsLast) {
        if (node.has("answer") && node.get("answer").isJsonArray()) {
            count[0]++;
            score[0] += node.get("score").getAsDouble();
        }
        holdsLast[0] |= node.get("id").getAsString().equals(last);
        if (node.has("child")) {
            for (JsonElement child : node.getAsJsonArray("child")) {
                walk(child.getAsJsonObject(), last, count, score, holdsLast);
            }
        }
    }

    /** 以 /files/ 开头的文字换成本服务的完整地址 */
    private static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), base));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i), base));
            }
        } else if (element.isJsonPrimitive() && element.getAsString().startsWith(BackendServer.FILES)) {
            return new JsonPrimitive(base + element.getAsString());
        }
        return element;
    }

    private static long remaining(Task task, long totalTime) {
        return task.started == 0 ? totalTime : totalTime - (now() - task.started);
    }

    private static String trim(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
