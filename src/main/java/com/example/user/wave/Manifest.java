package com.example.user.wave;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.example.user.wave.permission.MIPUSH_RECEIVE"; 
  }
}
