package com.welrelor.common;

public final class R {
  private R() {
  }
}
