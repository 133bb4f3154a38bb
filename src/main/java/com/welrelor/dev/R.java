package com.welrelor.dev;

public final class R {
    private R() {
    }
}
