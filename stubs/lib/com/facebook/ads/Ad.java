// Stand-in for Audience Network's ad unit interface (com.facebook.ads.Ad): what the listeners are told about.
package com.facebook.ads;

public interface Ad {
}
