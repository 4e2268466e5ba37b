/*
 * Holds one AndroidVersionCls; the getter returns null until the setter assigns it.
 */
package com.brabelor.popular_collection_of_nurseryrhymes;

public class VersionCls {
    AndroidVersionCls androidVersionCls;

    public AndroidVersionCls getAndroidVersionCls() {
        return androidVersionCls;
    }

    public void setAndroidVersionCls(AndroidVersionCls androidVersionCls) {
        this.androidVersionCls = androidVersionCls;
    }
}
