// Stand-in for the ad SDK's Ad type (the ad service is not rebuilt here): what an ad listener is told about.
package com.google.ads;

public interface Ad {
}
