package com.welrelor.container.contract;

import android.net.Uri;

/**
 * Constants for skin development using the Container API.
 */
@SuppressWarnings("WeakerAccess")
public final class ContainerContract {

    /**
     * <p>Content URI of the Welrelor activator provider.</p>
     */
    public static final Uri WELRELOR_ACTIVATOR = Uri.parse("content://com.welrelor.android.activator");

    /**
     * <p>Package name of the Welrelor application.</p>
     */
    public static final String WELRELOR_PACKAGE = "com.welrelor.android";
    /**
     * <p>Welrelor queries installed applications for this Intent filter to detect new skins.</p>
     */
    public static final String INTENT_FILTER_ACTION_MARKER = "com.welrelor.container.ACTION_MARKER";

    /**
     * <p>Expected value of the {@link #SKIN_MARKER_KEY} metadata entry.</p>
     */
    public static final String SKIN_MARKER_VALUE = "5d9f4dd8-bfb2-4a02-b7c7-fa6450e5bc06";
    /**
     * <p>Metadata key for {@link #SKIN_MARKER_VALUE}.</p>
     */
    public static final String SKIN_MARKER_KEY = "com.welrelor.skin.marker";

    /**
     * Status codes returned by the remote container on activation. OK is zero and every failure is
     * negative, so a caller can test for success with a plain comparison against zero.
     */
    public interface ActivateResult {

        /**
         * <p>Remote container status code: okay.</p>
         */
        int OK = 0;
        /**
         * <p>Remote container status code: unknown error.</p>
         */
        int UNKNOWN_ERROR = -1;
        /**
         * <p>Remote container status code: invalid skin detected.</p>
         */
        int INVALID_SKIN = -2;
        /**
         * <p>Welrelor application must not request remote container binding due to user choice.</p>
         */
        int BLOCKED_BY_USER = -3;

    }

}
