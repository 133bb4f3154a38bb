/*
 * Derives a short name from an app package name and builds a store link to the
 * ContainerContract.WELRELOR_PACKAGE app.
 */
package com.welrelor.container.internal;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welrelor.container.contract.ContainerContract;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Internal usage only. */
public class WelrelorUtils {
    private static Pattern kiboPattern = Pattern.compile("com\\.kibo\\.mobi\\.(.*)\\.official\\.keyboard");

    /**
     * The exact contract package maps to a fixed name, and a match of kiboPattern keeps the
     * captured middle with its dots turned into underscores. Any other name just loses its dots,
     * so com.example.app becomes comexampleapp.
     */
    public static String preparePackageName(@NonNull String packageName) {
        if (ContainerContract.WELRELOR_PACKAGE.equals(packageName)) {
            return "thescrybe";

        } else {
            Matcher kiboMatcher = kiboPattern.matcher(packageName);
            if (kiboMatcher.matches()) {
                packageName = kiboMatcher.group(1);
                packageName = packageName.replaceAll("\\.", "_");

            } else {
                packageName = packageName.replaceAll("\\.", "");
            }
        }

        return packageName;
    }

    public static Uri buildWelrelorUri(boolean market, @NonNull String referrer) {
        String url = market ? "market://details?id=" : "https://play.google.com/store/apps/details?id=";
        url += ContainerContract.WELRELOR_PACKAGE;
        if (!TextUtils.isEmpty(referrer)) {
            // The referrer is appended unencoded, so it must already be encoded, as
            // UtmBuilder.buildEncoded output is.
            url += "&referrer=" + referrer;
        }

        return Uri.parse(url);
    }
}
