package com.renvovia.JallaTroApp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.examfunda.apex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aptitudeexperts";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "10.0 Sabertooth";
}
