/*
 * Collects UTM campaign fields through chained setters and joins them into one encoded query
 * string.
 */
package com.welrelor.container.internal;

import android.net.Uri;
import android.text.TextUtils;

public class UtmBuilder {
    private String source, medium, term, content, campaign;

    public UtmBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public UtmBuilder setMedium(String medium) {
        this.medium = medium;
        return this;
    }

    public UtmBuilder setTerm(String term) {
        this.term = term;
        return this;
    }

    public UtmBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public UtmBuilder setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    /**
     * Adds a separator only after the first field, so skipped fields leave no stray ampersand.
     */
    private void ampersand(StringBuilder sb) {
        if (sb.length() > 0) {
            sb.append('&');
        }
    }

    /**
     * Fields appear in a fixed order and empty ones are skipped; each value is encoded, then the
     * whole string is encoded again. Example: source "a b" and campaign "x" give
     * utm_source=a%20b&utm_campaign=x, which becomes utm_source%3Da%2520b%26utm_campaign%3Dx; with
     * no fields the result is empty.
     */
    public String buildEncoded() {
        StringBuilder referrer = new StringBuilder();

        if (!TextUtils.isEmpty(source)) {
            ampersand(referrer);
            referrer.append("utm_source=");
            referrer.append(Uri.encode(source));
        }

        if (!TextUtils.isEmpty(medium)) {
            ampersand(referrer);
            referrer.append("utm_medium=");
            referrer.append(Uri.encode(medium));
        }

        if (!TextUtils.isEmpty(term)) {
            ampersand(referrer);
            referrer.append("utm_term=");
            referrer.append(Uri.encode(term));
        }

        if (!TextUtils.isEmpty(content)) {
            ampersand(referrer);
            referrer.append("utm_content=");
            referrer.append(Uri.encode(content));
        }

        if (!TextUtils.isEmpty(campaign)) {
            ampersand(referrer);
            referrer.append("utm_campaign=");
            referrer.append(Uri.encode(campaign));
        }

        return Uri.encode(referrer.toString());
    }
}
