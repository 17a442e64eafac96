/*
 * Gives ListActivity screens the shared input routing: key and generic motion events go to
 * InputDispatcher first and reach ListActivity only when it returns false. onResume publishes the
 * activity through ActivityHolder, and onPause hides the button prompt before clearing it; dialog
 * id 61441 creates the button prompt.
 */
package com.ixrilia.controller;

import android.app.Dialog;
import android.app.ListActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.device.config.InputDispatcher;
import com.ixrilia.zc.prompt.ButtonPromptDialog;

/**
 * List variant of IxriliaActivity with the same input routing and activity tracking.
 */
public class IxriliaListActivity extends ListActivity {

  private static final String tag = IxriliaListActivity.class.getSimpleName();

  private static final InputDispatcher inputRouter = InputDispatcher
      .getInstance();

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean rv = false;

    // A true result from the dispatcher consumes the event and skips the superclass.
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
    // The prompt is hidden before the holder is cleared and before the superclass pause runs.
    ButtonPromptDialog.hideDialog();
    ActivityHolder.setActivity(null);
    super.onPause();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog rv = null;

    switch (id) {
    // Same dialog ID as IxriliaActivity for the button prompt.
    case 61441:
      rv = ButtonPromptDialog.create(this);
      break;
    default:
      rv = super.onCreateDialog(id);
    }

    return rv;
  }
}
