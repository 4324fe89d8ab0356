/*
 * Reads the cached system-info JSON from CacheStore into entities and copies the first entry's app
 * id and URLs into AppSettings.
 */
package com.ixnevel.systeminfo;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemUrlEntity;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.CacheStore;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SystemInfoCache {

    public static void saveSystemUrls(Context context) {
        ArrayList<SystemInfoEntity> cached = getCachedSystemInfo(context);
        if (cached != null && cached.size() > 0) {
            SystemInfoEntity info = cached.get(0);
            SystemUrlEntity url = info.url;
            AppSettings.getInstance().setAppId(info.appId);
            // The web URL is the m value followed by "/#".
            AppSettings.getInstance().setWebUrl(url.m + "/#");
            AppSettings.getInstance().setApiUrl(url.api);
            AppSettings.getInstance().setApi2Url(url.api2);
        }
    }

    public static ArrayList<SystemInfoEntity> getCachedSystemInfo(Context context) {
        String data = CacheStore.getInstance(context).getSystemInfoJson();
        Type listType = new com.google.gson.reflect.TypeToken<ArrayList<JsonObject>>(){}.getType();
        // When no JSON is stored, Gson yields null and an empty list is returned; each element is
        // parsed as a JsonObject first, then mapped to SystemInfoEntity.
        ArrayList<JsonObject> entitys = new Gson().fromJson(data, listType);
        ArrayList<SystemInfoEntity> infos = new ArrayList<>();
        if (null != entitys) {
            for(JsonObject json: entitys) {
                infos.add(new Gson().fromJson(json, SystemInfoEntity.class));
            }

            return infos;
        }

        return infos;
    }
}
