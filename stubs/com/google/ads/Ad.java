// Stand-in for the legacy AdMob SDK: no ad network is reached here.
package com.google.ads;

public interface Ad {
}
