/*
 * Keeps objects in one static map keyed by integer tokens from TokenUtils.nextToken, so only the
 * token has to travel between screens. Every method works on the same shared map.
 */
package com.velrizo.base.data;

import com.velrizo.base.utils.TokenUtils;

import java.util.HashMap;

/**
 * 用于Activity间跳转传递数据：数据放在单独的dataMap中，在Intent或者bundle中只传递token。
 * <p/>
 * 通过takeData取得数据后token对应的value就移除了。这说明一次token只能使用一次。不要多个activity同时使用。
 */
public class CentralDataPivot {
    public static HashMap<Integer, Object> dataMap = new HashMap<Integer, Object>();

    /**
     * 存储数据
     *
     * @return 返回token
     */
    public static int storeData(Object data) {
        int token = TokenUtils.nextToken();
        // put has already stored the new value and dropped the old one by the time a collision
        // throws, so the earlier entry is lost.
        Object previousValue = dataMap.put(token, data);
        if (previousValue != null) {
            throw new RuntimeException("Attempt to put value with a key has previous value!");
        } else {
            return token;
        }
    }

    /**
     * 取得数据，并移除该数据
     */
    public static Object takeData(int token) {
        return dataMap.remove(token);
    }

    /**
     * 取得数据，不移除该数据
     */
    public static Object getData(int token) {
        // Unlike takeData, the entry stays in the map until removeData or takeData is called.
        return dataMap.get(token);
    }

    /**
     * 移除该数据
     */
    public static void removeData(int token) {
        dataMap.remove(token);
    }
}
