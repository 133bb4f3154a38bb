package com.welrelor.container.contract;

@SuppressWarnings("unused")
public final class R {
    private R() {} // no instances
}
