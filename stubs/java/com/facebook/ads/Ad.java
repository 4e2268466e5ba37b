// Stand-in for the Facebook Audience Network SDK: the ad a listener callback is about.
package com.facebook.ads;

public interface Ad {
}
