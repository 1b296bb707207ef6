// Stand-in for the first ad network's error codes (see u); a is "no ad to show".
package com.google.ads;

public enum C {
    a
}
