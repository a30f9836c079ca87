package com.renvovia.JallaTroApp;

/**
 * The permission name has the same prefix as BuildConfig.APPLICATION_ID.
 */
public final class Manifest {
  public static final class permission {
    /**
     * App-specific permission for receiving C2D messages.
     */
    public static final String C2D_MESSAGE = "com.examfunda.apex.permission.C2D_MESSAGE";
  }
}
