/*
 * Base activity that offers each key and generic motion event first to the shared InputDispatcher
 * and falls back to normal Activity handling only when the dispatcher returns false. While resumed
 * it is published through ActivityHolder, which the connectors fall back on to find an
 * Application. On pause it hides the button prompt and clears that reference. Dialog id 61441
 * creates the button prompt.
 */
package com.ixrilia.controller;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.device.config.InputDispatcher;
import com.ixrilia.zc.prompt.ButtonPromptDialog;

import java.util.logging.Logger;

public class IxriliaActivity extends Activity {

  private static final String tag = IxriliaActivity.class.getSimpleName();

  private static final Logger logger = Logger.getLogger(tag);

  private static final InputDispatcher inputRouter;

  static {
    logger.setParent(Logger.getLogger(Logger.GLOBAL_LOGGER_NAME));
    // A null level makes this logger inherit its level from its parent, the global logger set just
    // above.
    logger.setLevel(null);
    inputRouter = InputDispatcher.getInstance();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean rv = false;

    if (!(rv = inputRouter.dispatchKeyEvent(event))) {
      rv = super.dispatchKeyEvent(event);
    }

    return rv;
  }

  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent event) {

    boolean rv = false;

    if (!(rv = inputRouter.dispatchMotionEvent(event))) {
      rv = super.dispatchGenericMotionEvent(event);
    }

    return rv;
  }

  @Override
  protected void onResume() {
    ActivityHolder.setActivity(this);
    super.onResume();
  }

  @Override
  protected void onPause() {
    ButtonPromptDialog.hideDialog();
    ActivityHolder.setActivity(null);
    super.onPause();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog rv = null;

    switch (id) {
    case 61441:
      rv = ButtonPromptDialog.create(this);
      break;
    default:
      rv = super.onCreateDialog(id);
    }

    return rv;
  }
}
