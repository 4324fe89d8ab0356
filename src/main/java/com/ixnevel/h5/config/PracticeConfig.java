/*
 * Builds the query string handed to the H5 practice page: the access token, app id, student id,
 * class id and name read from the stores, and the back-button flag. The values are copied when
 * create runs, so a later change in the stores needs a new config, which
 * BaseH5Fragment.refreshContent makes from getDisplayHomeAsUp.
 */
package com.ixnevel.h5.config;

import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.UserInfoStore;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 练习页（H5）的配置：打开页面时交给页面的登录令牌、应用、学生和班级，作为页面地址的参数
 */
public class PracticeConfig {

    private final int displayHomeAsUp;
    /**
     * Insertion-ordered, so the query always lists token, app_id, student_id, class_id, class_name
     * and display_home_as_up in the order they are put.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    private PracticeConfig(int displayHomeAsUp) {
        this.displayHomeAsUp = displayHomeAsUp;
    }

    /**
     * 按当前保存的登录和用户信息创建
     *
     * @param displayHomeAsUp 1 页面显示返回按钮；0 不显示
     */
    public static PracticeConfig create(int displayHomeAsUp) {
        PracticeConfig config = new PracticeConfig(displayHomeAsUp);
        UserInfoStore user = UserInfoStore.getInstance();
        config.params.put("token", AppSettings.getInstance().getAccessToken());
        config.params.put("app_id", AppSettings.getInstance().getAppId());
        config.params.put("student_id", AppSettings.getInstance().getStudentId());
        config.params.put("class_id", String.valueOf(user.getClassId()));
        config.params.put("class_name", user.getClassName());
        config.params.put("display_home_as_up", String.valueOf(displayHomeAsUp));
        return config;
    }

    public int getDisplayHomeAsUp() {
        return displayHomeAsUp;
    }

    /**
     * 页面地址的查询串，如 token=..&amp;app_id=..
     */
    public String toQuery() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return query.toString();
    }
}
