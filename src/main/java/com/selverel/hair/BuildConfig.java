package com.selverel.hair;

public final class BuildConfig {
  public final static boolean DEBUG = true;
};
