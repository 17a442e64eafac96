/*
 * Keeps an ordered list of items and one selected index, and moves that selection up or down among
 * the visible items in response to d-pad keys, wrapping at both ends. Confirm keys click the
 * selected item. The order of addItem calls is the navigation order. Selection is shown only
 * through setSelected, which is cleared on every item before the new one is marked. clearSelection
 * returns to the no-selection state, so the next up press starts at the last item and the next
 * down press starts at the first.
 */
package raft.jumpy.android.market_lite.widget;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a dumb vertical focus navigator for use on Views which will then be
 * selected with a dpad or dpad-like controller.
 * 
 * In this implementation only visibility is taken into account not other states
 * like focusable, clickable et.
 * 
 */
public final class FocusNavigator {

    /**
     * -1 means nothing is selected. From -1, UP wraps to size-1 and DOWN lands on 0.
     */
    private int selectedIndex = -1;
    private final List<FocusableItem> items = new ArrayList<FocusableItem>();

    public FocusNavigator() {}

    public void addItem(FocusableItem item) {
        this.items.add(item);
    }

    public void clearSelection() {
        this.selectedIndex = -1;
        for (FocusableItem item : this.items) {
            item.setSelected(false);
        }
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Repeats from a held key are consumed without moving, so one press moves the selection
        // one step.
        if (event.getRepeatCount() > 0) {
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                boolean foundTarget = false;
                // Steps until a visible item is hit. With items A visible, B gone and C visible,
                // and A selected, DOWN tries B, fails, then selects C. A further DOWN wraps from 3
                // to 0 and selects A.
                do {
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.items.size() - 1;
                    }

                    boolean noVisibleItem = true;
                    for (FocusableItem item : this.items) {
                        item.setSelected(false);
                        if (item.getVisibility() == View.VISIBLE) {
                            noVisibleItem = false;
                        }
                    }

                    // Without this exit the loop would never end when nothing is visible; all
                    // items then stay deselected.
                    if (noVisibleItem) {
                        break;
                    }

                    if (this.items.get(this.selectedIndex).getVisibility() == View.VISIBLE) {
                        foundTarget = true;
                    }

                } while (!foundTarget);

                if (foundTarget) {
                    this.items.get(this.selectedIndex).setSelected(true);
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                boolean foundTarget = false;
                do {
                    this.selectedIndex++;
                    if (this.selectedIndex >= this.items.size()) {
                        this.selectedIndex = 0;
                    }

                    boolean noVisibleItem = true;
                    for (FocusableItem item : this.items) {
                        item.setSelected(false);
                        if (item.getVisibility() == View.VISIBLE) {
                            noVisibleItem = false;
                        }
                    }

                    if (noVisibleItem) {
                        break;
                    }

                    if (this.items.get(this.selectedIndex).getVisibility() == View.VISIBLE) {
                        foundTarget = true;
                    }

                } while (!foundTarget);

                if (foundTarget) {
                    this.items.get(this.selectedIndex).setSelected(true);
                }
                return true;
            }
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // Confirm keys do nothing until a selection exists, but they are still reported as
                // handled.
                if (this.selectedIndex != -1) {
                    this.items.get(this.selectedIndex).performClick();
                }
                return true;
            }

        }
        // Other keys are left for the caller to handle.
        return false;
    }
}
