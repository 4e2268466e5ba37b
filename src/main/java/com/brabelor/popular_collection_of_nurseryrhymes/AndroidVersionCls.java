/*
 * Read-only holder: its three package-private fields have getters and no setters, so they stay 0
 * or null until package code assigns them.
 */
package com.brabelor.popular_collection_of_nurseryrhymes;

public class AndroidVersionCls {
    int iCurrent;
    int iThreshold;
    String strCurrentName;

    public int getiCurrent() {
        return iCurrent;
    }

    public int getiThreshold() {
        return iThreshold;
    }

    public String getStrCurrentName() {
        return strCurrentName;
    }
}
