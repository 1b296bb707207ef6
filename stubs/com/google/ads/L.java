// Stand-in for the first ad network's ad request (see u).
package com.google.ads;

public class L {
}
