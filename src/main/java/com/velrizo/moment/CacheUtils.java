package com.velrizo.moment;

import com.velrizo.base.SharedPreferencesManager;

public class CacheUtils {
    // Stores the entry only when the push type is unchanged and the page is within the limit.
    public static void putCacheIfEligible(int code, int pushType,
                                          int lastChangedPushType, int page,
                                          String cacheKey, String dataType) {
        // code is the last page stored. With code 3, page 3 is cached and page 4 is not.
        if (pushType == lastChangedPushType && page <= code) {
            SharedPreferencesManager.getHttpDataCachePreferences().putString(cacheKey, dataType);
        }
    }

    /**
     * Empties the entire HTTP data cache preferences store.
     */
    public static void clearCache() {
        SharedPreferencesManager.getHttpDataCachePreferences().clear();
    }
}
