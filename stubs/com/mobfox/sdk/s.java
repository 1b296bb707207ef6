// Stand-in for the second ad network's click event (see MobFoxView).
package com.mobfox.sdk;

public class s {
}
