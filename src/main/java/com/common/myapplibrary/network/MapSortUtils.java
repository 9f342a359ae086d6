/*
 * Builds a query-style string from a map: entries sorted by the string form of their keys and
 * joined as key=value with & between them, skipping null or empty keys and null values.
 */
package com.common.myapplibrary.network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MapSortUtils {
    public static String mapKeyToASCII(Map paramsMap) {
        if (paramsMap == null || paramsMap.size() == 0) {
            return "";
        }
        List<Map.Entry> entryList = new ArrayList<>(paramsMap.entrySet());
        try {
            // 排序
            Collections.sort(entryList, new Comparator<Map.Entry>() {
                @Override
                public int compare(Map.Entry o1, Map.Entry o2) {
                    // This is String.compareTo order, so uppercase keys sort before lowercase
                    // ones. A null key throws here, and the catch below then makes the method
                    // return null.
                    return o1.getKey().toString().compareTo(o2.getKey().toString());
                }
            });

            StringBuilder tempSb = new StringBuilder();
            for (Map.Entry en : entryList) {
                if (en.getKey() == null || "".equals(en.getKey())) {
                    continue;
                }
                // A key that is not a String passes the sort but fails this cast, which also ends
                // in the catch and a null result.
                String key = (String) en.getKey();
                Object value = en.getValue();
                if (value != null && value.getClass().isArray()) {
                    // The array is wrapped in an Object[] so deepToString also handles primitive
                    // arrays, and then the brackets are stripped: int[]{1,2} becomes "[[1, 2]]"
                    // and then "1, 2".
                    String s = Arrays.deepToString(new Object[]{value});
                    value = s.replaceAll("\\[", "").replaceAll("]", "");
                }
                if (value != null) {
                    if (tempSb.length() >= 1) {
                        tempSb.append("&");
                    }
                    tempSb.append(key + "=" + value);
                }
            }
            return tempSb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
