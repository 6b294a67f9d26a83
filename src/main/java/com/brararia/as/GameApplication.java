/*
 * Declares an Application whose onCreate is native; the pdaprotect library loads when the class
 * initializes.
 */
package com.brararia.as;

import android.app.Application;
import android.content.Context;

public class GameApplication extends Application {
  private static GameApplication instance;

  @Override
  public native void onCreate();

  public static Context getContext(){
    return instance;
  }

  static {
    System.loadLibrary("pdaprotect");
  }
}
