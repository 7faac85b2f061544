// Stand-in for the Facebook Audience Network SDK's Ad: the common type of its ads, which callers
// only pass around and compare.
package com.facebook.ads;

public interface Ad {
}
