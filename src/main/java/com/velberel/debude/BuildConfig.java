package com.velberel.debude;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
