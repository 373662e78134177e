/*
 * Holds the custom C2D_MESSAGE permission name as a constant for use in code.
 */
package com.caltabex.astovekr.joy;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.caltabex.astovekr.joy.permission.C2D_MESSAGE";
  }
}
