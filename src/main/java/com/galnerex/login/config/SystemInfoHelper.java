/*
 * Reads the cached system-info JSON into a list of entities, and copies one entity's URLs, logos,
 * company text, app name and icon, and app id into the static AppConfigs fields and the
 * AppSettings singleton. Parsing happens in two passes: first into generic JsonObject elements,
 * then each element into a SystemInfoEntity. When applied, each section is skipped if null, but
 * the app id and agreement URL are always written.
 */
package com.galnerex.login.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixnevel.corelib.core.AppConfigs;
import com.ixnevel.corelib.entity.baseinfo.SystemAppsEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemImageEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemTextEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemUrlEntity;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.CacheStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SystemInfoHelper {

    /**
     * Returns an empty list rather than null when nothing usable is cached, since Gson yields null
     * for a null or empty string.
     */
    public static List<SystemInfoEntity> fetchSystemInfoList(Context context){

        String systemInfoString = CacheStore.getInstance(context).getSystemInfo();

        // The anonymous TypeToken subclass keeps the ArrayList<JsonObject> type argument available
        // at runtime for Gson.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();

        ArrayList<JsonObject> systemInfoEntities = new Gson().fromJson(systemInfoString, type);
        ArrayList<SystemInfoEntity> entities = new ArrayList();
        if (systemInfoEntities != null){
            for (JsonObject jsonValue : systemInfoEntities){
                // Each element is converted on its own into SystemInfoEntity.
                SystemInfoEntity systemInfoEntity = new Gson().fromJson(jsonValue, SystemInfoEntity.class);
                entities.add(systemInfoEntity);
            }
        }
        return entities;
    }

    public static void applySystemInfo(Context context, SystemInfoEntity systemInfo){
        // A null entity changes nothing, not even the app id.
        if (systemInfo == null){
            return;
        }

        SystemUrlEntity url = systemInfo.url;
        if (url != null){
            AppConfigs.NATIVE_URL = url.api;
            AppConfigs.NATIVE_URL2 = url.api2;
            // "/#" is appended to m, and the same combined string is stored both here and in
            // AppSettings.
            AppConfigs.H5_URL = url.m + "/#";
            AppSettings.getInstance().setH5Url(url.m + "/#");
            AppSettings.getInstance().setApiUrl(url.api);
            AppSettings.getInstance().setApi2Url(url.api2);
        }

        SystemImageEntity image = systemInfo.image;
        if (image != null){
            AppSettings.getInstance().setAboutLogo(image.logo_about);
            AppSettings.getInstance().setLoginLogo(image.logo_login);
        }

        if (systemInfo.color != null){

        }

        SystemTextEntity text = systemInfo.text;
        if (text != null){
            AppSettings.getInstance().setCompanyInfo(text.company_info);
        }

        SystemAppsEntity apps = systemInfo.apps;
        if (apps != null){
            AppSettings.getInstance().setAppName(apps.appName);
            AppSettings.getInstance().setAppIcon(apps.appIcon);
        }

        AppSettings.getInstance().setAppId(systemInfo.appId);
        // Builds the URL from the value read back through getAppId, so it must come after setAppId
        // on the line above to use the new id.
        AppSettings.getInstance().setAgreementUrl("http://media.example/agreement/" + AppSettings.getInstance().getAppId() + "/agreement.html");

    }
}
