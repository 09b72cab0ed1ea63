package com.telveren.whatspeaker;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
