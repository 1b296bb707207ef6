// Stand-in for the second ad network's listener (see MobFoxView): clicked, hidden, no ad, loaded.
package com.mobfox.sdk;

public interface e {
    void a(s event);

    void a();

    void b();

    void c();
}
