package com.cybefen.zelfiecam;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
