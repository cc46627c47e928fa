/*
 * Lets a caller switch a preview between the HD and 4:3 layouts and be called back once the switch
 * has taken effect.
 */
package com.melnetor.filter;

/** A preview surface that can switch between full screen (HD) and the 4:3 area. */
public interface FilterSurface {
    interface OnSwitchDoneListener {
        void onSwitchDone();
    }

    void setHdMode(boolean hd);

    void setOnSwitchDoneListener(OnSwitchDoneListener listener);
}
