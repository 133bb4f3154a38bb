/*
 * Checks two text rules: how a package name is shortened, and how UtmBuilder leaves out empty or
 * null fields and URL-encodes its query twice.
 */
package com.welrelor.container.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallLinkRulesTest {
    @Test
    public void preparePackageName() {
        assertEquals("thescrybe", WelrelorUtils.preparePackageName("com.welrelor.android"));
        assertEquals("some_team", WelrelorUtils.preparePackageName("com.kibo.mobi.some.team.official.keyboard"));
        assertEquals("orgexampleskin", WelrelorUtils.preparePackageName("org.example.skin"));
    }

    @Test
    public void buildEncodedLeavesOutEmptyFieldsAndEncodesTwice() {
        assertEquals("", new UtmBuilder().setSource("").buildEncoded());
        // The space becomes %20 and then %2520. = and & become %3D and %26.
        assertEquals("utm_source%3Da%2520b%26utm_content%3Dc",
                new UtmBuilder().setSource("a b").setMedium(null).setTerm("").setContent("c").buildEncoded());
    }
}
