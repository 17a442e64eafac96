package raft.jumpy.android.market_lite.widget;

/**
 * Interface to be implemented by Classes which are supposed to be navigated
 * with a dpad.
 * 
 */
public interface FocusableItem {

    /**
     * These match View's own signatures, so a View subclass can implement this interface without
     * extra code.
     */
    public void setSelected(boolean selected);

    public int getVisibility();

    public boolean performClick();
}
