package com.f.info.provider;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides facilities for informations management.
 */
public final class InfoManager {

    private static InfoManager instance = null;

    private Map<Integer, InfoProvider> providers = null;
    private int counter = 0;

    private Context appContext = null;

    private InfoManager(Context context) {
        // The singleton keeps the application context so it can outlive the caller's activity.
        this.appContext = context.getApplicationContext();

        providers = new HashMap<>(3);

        // Keys are 1, 2 and 4. The list in fetchInfo sets the read order.
        providers.put(1, new SystemInfoProvider(context));
        providers.put(2, new SettingsInfoProvider(context));
        providers.put(4, new NetworkInfoProvider(context));

    }

    /**
     * Retrieve the instance of the InfoManager.
     *
     * @param context the current context.
     * @return the instance.
     */
    synchronized public static InfoManager getInstance(Context context) {
        // Only the first caller's context builds the instance. Later contexts are ignored.
        if (instance == null) {
            instance = new InfoManager(context);
        }
        return instance;
    }

    /**
     * Fetch information.
     *
     * @return the informations.
     */
    public final InfoData fetchInfo() {
        // Priority order: the first provider whose loaded value passes isValidValue wins.
        Integer[] integerArray = new Integer[]{1, 2, 4};
        List<Integer> array = new ArrayList<>(Arrays.asList(integerArray));

        return fetchFromProviders(array);
    }

    /**
     * Never returns null, since an empty InfoData is the fallback.
     */
    private InfoData fetchFromProviders(List<Integer> array) {
        InfoData info = null;

        for (int i = 0; i < array.size(); i++) {
            InfoProvider provider = providers.get(array.get(i));

            if (provider != null) {
                info = provider.load();
                if (info != null && InfoCodec.isValidValue(info.value)) {
                    return info;
                }
            }
        }

        // No provider held a valid value: start from empty data
        info = new InfoData();

        return info;
    }

    /**
     * Keeps the existing ids when valid, replaces value and timestamp, then writes the same data
     * to every provider. HashMap iteration gives no fixed write order.
     */
    public final void store(String value) {
        InfoData oldInfo = fetchInfo();
        oldInfo.value = value;

        if (!InfoCodec.isValidId(oldInfo.primaryId)) {
            oldInfo.primaryId = InfoCodec.getPrimaryId(appContext);
        }
        if (!InfoCodec.isValidId(oldInfo.secondaryId)) {
            oldInfo.secondaryId = InfoCodec.getSecondaryId(appContext);
        }
        oldInfo.timestamp = System.currentTimeMillis();

        for (Map.Entry<Integer, InfoProvider> provider : providers.entrySet()) {
            provider.getValue().save(oldInfo);
        }
    }
}
