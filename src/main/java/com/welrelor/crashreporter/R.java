package com.welrelor.crashreporter;

public final class R {
    private R() {
    }
}
