/*
 * Filters a list into a new ArrayList of the accepted elements, keeping their original order. With
 * a null filter, the same list instance is returned unchanged.
 */
package com.velrizo.base.utils;

import com.velrizo.base.fp.ElementFilter;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

    public static <T> List<T> filter(List<T> list, ElementFilter<T> filter) {
        if (filter != null) {
            List<T> newList = new ArrayList<>(list.size());
            for (T t : list) {
                if (filter.accept(t)) {
                    newList.add(t);
                }
            }

            list = newList;
        }

        return list;
    }
}
