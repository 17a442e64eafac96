/*
 * Keeps one static Activity that code can read when no Application is available, as DeviceSearch
 * does.
 */
package com.ixrilia.controller;

import android.app.Activity;

public final class ActivityHolder
{
  private static Activity activity;

  public static Activity getActivity()
  {
    return activity;
  }

  public static void setActivity(Activity activity)
  {
    ActivityHolder.activity = activity;
  }
}
