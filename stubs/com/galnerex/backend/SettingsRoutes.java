package com.galnerex.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 【替身】后端替身的设置接口：用户信息、改姓名、改手机号、改密码（下次登录核对新密码）、上传头像（保存在内存里，
 * 按 /files/uploads/... 提供）。改动写进内存里的用户，进程结束即丢弃。
 */
final class SettingsRoutes {

    private SettingsRoutes() {
    }

    static void register(BackendServer s) {
        AtomicInteger uploads = new AtomicInteger();
        s.route(BackendServer.API + "user/info", r -> s.publicUser(s.requireUser(r)));
        s.route(BackendServer.API + "user/modify-name", r -> modifyName(s, r));
        s.route(BackendServer.API + "user/modify-mobile", r -> modifyMobile(s, r));
        s.route(BackendServer.API + "user/modify-password", r -> modifyPassword(s, r));
        s.route(BackendServer.API + "user/avatar", r -> uploadAvatar(s, r, uploads.incrementAndGet()));
    }

    /**
     * 改姓名：truename 2-12 个字，user_id 须是自己
     */
    private static Object modifyName(BackendServer s, BackendServer.Request r) throws BackendServer.Refusal {
        JsonObject user = s.requireUser(r);
        if (!user.get("id").getAsString().equals(r.param("user_id"))) {
            throw new BackendServer.Refusal(403, "只能修改自己的姓名");
        }
        String name = r.param("truename") == null ? "" : r.param("truename").trim();
        if (name.length() < 2 || name.length() > 12) {
            throw new BackendServer.Refusal(400, "姓名须为2-12个字");
        }
        user.addProperty("truename", name);
        return s.publicUser(user);
    }

    /**
     * 改手机号：11 位，不能是别人在用的
     */
    private static Object modifyMobile(BackendServer s, BackendServer.Request r) throws BackendServer.Refusal {
        JsonObject user = s.requireUser(r);
        String mobile = r.param("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new BackendServer.Refusal(400, "手机号格式不正确");
        }
        for (JsonObject other : s.users()) {
            if (other != user && (mobile.equals(other.get("mobile").getAsString())
                    || mobile.equals(other.get("username").getAsString()))) {
                throw new BackendServer.Refusal(400, "该手机号已被使用");
            }
        }
        user.addProperty("mobile", mobile);
        return s.publicUser(user);
    }

    /**
     * 改密码：原密码须正确，新密码 6-12 位；登录核对的就是这个密码
     */
    private static Object modifyPassword(BackendServer s, BackendServer.Request r) throws BackendServer.Refusal {
        JsonObject user = s.requireUser(r);
        if (!user.get("password").getAsString().equals(r.param("old_password"))) {
            throw new BackendServer.Refusal(400, "原密码错误");
        }
        String password = r.param("new_password");
        if (password == null || password.length() < 6 || password.length() > 12) {
            throw new BackendServer.Refusal(400, "新密码须为6-12位");
        }
        user.addProperty("password", password);
        return null;
    }

    /**
     * 上传头像：multipart 表单项 User[avatar]，返回新头像的完整地址
     */
    private static Object uploadAvatar(BackendServer s, BackendServer.Request r, int number) throws BackendServer.Refusal {
        JsonObject user = s.requireUser(r);
        byte[] image = part(r, "User[avatar]");
        if (image == null || image.length == 0) {
            throw new BackendServer.Refusal(400, "没有收到头像图片");
        }
        String path = s.putFile("uploads/avatar-" + user.get("id").getAsString() + "-" + number + ".png", image);
        user.addProperty("avatar", path);
        JsonObject result = new JsonObject();
        result.addProperty("result", s.baseUrl() + path);
        return result;
    }

    /**
     * 取 multipart/form-data 里名为 name 的一项的内容（字节按 ISO-8859-1 一一对应成字符来查找）
     */
    private static byte[] part(BackendServer.Request r, String name) {
        if (r.contentType == null || !r.contentType.startsWith("multipart/form-data")
                || !r.contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int start = body.indexOf(boundary);
        while (start >= 0) {
            int headerEnd = body.indexOf("\r\n\r\n", start);
            int next = body.indexOf("\r\n" + boundary, start + boundary.length());
            if (headerEnd < 0 || next < 0) {
                return null;
            }
            String headers = body.substring(start, headerEnd);
            if (headers.contains("name=\"" + name + "\"")) {
                return body.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            start = next + 2;
        }
        return null;
    }
}
