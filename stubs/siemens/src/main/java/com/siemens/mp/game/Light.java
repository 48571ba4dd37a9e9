/*
 * Stand-in for the Siemens phone API's Light, which no registry serves: an emulator has no
 * backlight, so both calls do nothing.
 */
package com.siemens.mp.game;

public class Light {

  public static void setLightOn() {
  }

  public static void setLightOff() {
  }
}
