/*
 * Registers four mock-exam routes that share one task list, seeded from answer.json and guarded by
 * synchronizing on that list. Times are whole seconds from the system clock. The remaining time is
 * total_time minus the seconds since start, or the full total while a task has not started, and it
 * goes negative once time runs out. A task gets its start time on its first start call; publish
 * only creates or reuses tasks. The paper route returns the same tree for every paper id, with
 * media paths rewritten to full URLs on this server.
 */
package com.galnerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * 【替身】后端替身的答题接口：试卷首页、发布考试、开始考试、试卷原文；媒体文件在 files/mockexam/。
 * 试卷名和会员标记取自 mockexam.json 的 papers；各试卷的题目都用 answer.json 的 paper（试卷树）；
 * tasks 是开始时已有的考试（started_ago：几秒前开始，last_problem：上次做到的题）。
 * 考试只保存在内存里；没有交卷接口，所以发布过的考试都算未完成。
 * <p>
 * 发布：ignore_old=1 时先丢弃该用户的所有考试；本试卷有考试时继续它（status 2，is_old 1）；
 * 别的试卷有考试时拒绝：还在时限内为 3，已超时为 4；都没有时发布新考试（1）。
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

    /**
     * @return 用户是否有未完成的考试（模考列表的 has_unfinished 由此得出）
     */
    static Predicate<JsonObject> register(BackendServer s) {
        JsonObject data;
        JsonArray papers;
        try {
            data = s.readData("answer.json").getAsJsonObject();
            papers = s.readData("mockexam.json").getAsJsonObject().getAsJsonArray("papers");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject tree = data.getAsJsonObject("paper");
        long total = tree.get("total_time").getAsLong();
        List<Task> tasks = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("tasks")) {
            JsonObject seed = element.getAsJsonObject();
            Task task = newTask(tasks, seed.get("user").getAsString(), seed.get("pager_id").getAsString());
            task.started = now() - seed.get("started_ago").getAsLong();
            task.lastProblem = seed.get("last_problem").getAsString();
        }

        s.route(BackendServer.API + "mockexam/answer_home", r -> {
            Task task = find(tasks, s.requireUser(r), findPaper(papers, r.param("paper_id")), null);
            return home(tree, findPaper(papers, r.param("paper_id")), task == null ? null : task.lastProblem);
        });
        s.route(BackendServer.API + "mockexam/publish", r -> {
            String user = s.requireUser(r).get("id").getAsString();
            String paper = findPaper(papers, r.param("pager_id")).get("id").getAsString();
            JsonObject result = new JsonObject();
            synchronized (tasks) {
                if ("1".equals(r.param("ignore_old"))) {
                    tasks.removeIf(task -> task.user.equals(user));
                }
                Task same = null;
                Task other = null;
                for (Task task : tasks) {
                    if (task.user.equals(user)) {
                        if (task.paper.equals(paper)) {
                            same = task;
                        } else {
                            other = task;
                        }
                    }
                }
                if (same == null && other != null) {
                    result.addProperty("status", remaining(other, total) > 0 ? 3 : 4);
                    return result;
                }
                result.addProperty("status", same == null ? 1 : 2);
                Task task = same == null ? newTask(tasks, user, paper) : same;
                JsonObject publish = new JsonObject();
                publish.addProperty("task_id", task.id);
                publish.addProperty("is_old", same == null ? 0 : 1);
                publish.addProperty("remaining_time", String.valueOf(remaining(task, total)));
                result.add("data", publish);
            }
            return result;
        });
        s.route(BackendServer.API + "mockexam/start", r -> {
            Task task = find(tasks, s.requireUser(r), null, r.param("task_id"));
            if (task == null) {
                throw new BackendServer.Refusal(404, "考试不存在");
            }
            if (task.started == 0) {
                task.started = now();
            }
            JsonObject result = new JsonObject();
            result.addProperty("starttime", task.started);
            result.addProperty("retime", remaining(task, total));
            result.addProperty("resultid", task.id);
            result.addProperty("result_end_time",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date((task.started + total) * 1000)));
            if (task.lastProblem != null) {
                JsonObject last = new JsonObject();
                last.addProperty("id", task.lastProblem);
                result.add("lastProblem", last);
            }
            return result;
        });
        s.route(BackendServer.API + "mockexam/paper", r -> {
            s.requireUser(r);
            JsonObject paper = findPaper(papers, r.param("id"));
            // 媒体地址换成本服务的完整地址
            JsonObject result = JsonParser.parseString(tree.toString()
                    .replace("\"" + BackendServer.FILES, "\"" + s.baseUrl() + BackendServer.FILES)).getAsJsonObject();
            JsonObject pager = new JsonObject();
            pager.add("id", paper.get("id"));
            pager.add("aname", paper.get("name"));
            pager.addProperty("total_time", total);
            result.add("pager", pager);
            return result;
        });
        return user -> find(tasks, user, null, null) != null;
    }

    private static Task newTask(List<Task> tasks, String user, String paper) {
        Task task = new Task();
        task.id = "t" + System.nanoTime();
        task.user = user;
        task.paper = paper;
        tasks.add(task);
        return task;
    }

    /** 用户的一次考试：按试卷或按考试 id */
    private static Task find(List<Task> tasks, JsonObject user, JsonObject paper, String taskId) {
        synchronized (tasks) {
            for (Task task : tasks) {
                if (task.user.equals(user.get("id").getAsString())
                        && (paper == null || task.paper.equals(paper.get("id").getAsString()))
                        && (taskId == null || task.id.equals(taskId))) {
                    return task;
                }
            }
        }
        return null;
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
     * 试卷首页：各大题的题数（有选项的题）和总分；last 所在的大题"未做完"（2），之前的已做（1），之后的未做（0）
     */
    private static JsonObject home(JsonObject tree, JsonObject paper, String last) {
        JsonArray category = new JsonArray();
        int[] sum = new int[3];
        int completed = last == null ? 0 : 1;
        for (JsonElement element : tree.getAsJsonArray("child")) {
            JsonObject section = element.getAsJsonObject();
            sum[0] = sum[1] = sum[2] = 0;
            count(section, last, sum);
            JsonObject row = new JsonObject();
            row.add("category", section.get("category"));
            row.add("name", section.get("astring"));
            row.addProperty("quantity", sum[0]);
            row.addProperty("total_score", String.valueOf(sum[1]));
            row.addProperty("completed", sum[2] > 0 ? 2 : completed);
            completed = sum[2] > 0 ? 0 : completed;
            category.add(row);
        }
        int[] all = new int[3];
        count(tree, null, all);
        JsonObject info = new JsonObject();
        info.add("id", paper.get("id"));
        info.add("aname", paper.get("name"));
        info.add("total_time", tree.get("total_time"));
        info.addProperty("total_score", all[1]);
        info.add("category", tree.get("category"));
        info.addProperty("now_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        info.addProperty("total_question", all[0]);
        info.addProperty("vip_need", 1 - paper.get("free").getAsInt());
        JsonObject result = new JsonObject();
        result.add("paper", info);
        result.add("category", category);
        return result;
    }

    /** sum：题数、总分、是否含 last */
    private static void count(JsonObject node, String last, int[] sum) {
        if (node.has("answer") && node.get("answer").isJsonArray()) {
            sum[0]++;
            sum[1] += node.get("score").getAsInt();
        }
        if (node.has("id") && node.get("id").getAsString().equals(last)) {
            sum[2] = 1;
        }
        if (node.has("child")) {
            for (JsonElement child : node.getAsJsonArray("child")) {
                count(child.getAsJsonObject(), last, sum);
            }
        }
    }

    private static long remaining(Task task, long total) {
        return task.started == 0 ? total : total - (now() - task.started);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
