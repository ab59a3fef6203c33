/*
 * Maps a camera model string to one of the integer model ids through case-insensitive substring
 * tests.
 */
package com.arcsoft.closeli;

import android.text.TextUtils;

public class CameraModel {
    public static final int MODEL_C11 = 0;
    public static final int MODEL_C12 = 1;
    public static final int MODEL_C13 = 2;
    public static final int MODEL_C13_1 = 3;
    public static final int MODEL_C15 = 4;
    public static final int MODEL_C20 = 5;

    /**
     * Tests run in order and the first match wins, e.g. "XX-K005" lowers to "xx-k005", contains
     * "k005" and gives MODEL_C12. Null, empty or unmatched input gives MODEL_C11, and MODEL_C13_1
     * is never returned here.
     */
    public static int modelTypeToId(String modelType) {
        int modelId = MODEL_C11;

        if (!TextUtils.isEmpty(modelType)) {
            String lowerModelType = modelType.toLowerCase();
            if (lowerModelType.contains("h30")
                    || lowerModelType.contains("k003")
                    || lowerModelType.contains("k005")) {
                modelId = MODEL_C12;
            } else if (lowerModelType.contains("966t1")
                    || lowerModelType.contains("u5825y")) {
                modelId = MODEL_C13;
            } else if (lowerModelType.contains("5880a")) {
                modelId = MODEL_C15;
            } else if (lowerModelType.contains("p002")) {
                modelId = MODEL_C20;
            }
        }

        return modelId;
    }
}
