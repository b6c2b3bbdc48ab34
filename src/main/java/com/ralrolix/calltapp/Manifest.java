/*
 * Holds custom permission name strings as constants, for code that declares, checks or requests
 * these permissions.
 */
package com.ralrolix.calltapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.ralrolix.calltapp.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.ralrolix.calltapp.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.ralrolix.calltapp.permission.MIPUSH_RECEIVE";
  }
}
