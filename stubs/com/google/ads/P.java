// Stand-in for the first ad network's listener (see u): loaded, failed, clicked, dismissed, left.
package com.google.ads;

public interface P {
    void a(u view);

    void a(u view, C error);

    void b(u view);

    void c(u view);

    void d(u view);
}
