/*
 * Converts between JSON strings and theme or transfer models with one shared Gson instance. Three
 * of the four methods turn empty input into null, an empty string or an empty list instead of
 * calling Gson.
 */
package com.welvitix.slickwatchface.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvitix.slickwatchface.database.StoredTheme;
import com.welvitix.slickwatchface.models.TransferModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObjectParsingUtils {
    private static Gson gson = new Gson();

    public static StoredTheme parseStoredThemeFromJSONString(String json) {
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, StoredTheme.class);
    }

    public static String getJSONStringFromTransferModel(TransferModel model) {
        return model != null ? gson.toJson(model) : "";
    }

    public static TransferModel parseTransferModelFromJSONString(String json) {
        return gson.fromJson(json, TransferModel.class);
    }

    public static List<StoredTheme> parseListOfStoreThemeFromJSONObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        } else {
            StoredTheme[] themeList = gson.fromJson(json, StoredTheme[].class);
            // Arrays.asList returns a fixed-size list backed by the parsed array, so add or remove
            // throws UnsupportedOperationException, unlike the ArrayList returned for empty input.
            return Arrays.asList(themeList);
        }
    }
}
