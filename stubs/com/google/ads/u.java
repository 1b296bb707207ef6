// Stand-in for the first ad network's banner view: it never shows an ad. Every request fails at
// once with C.a (no fill), so the game falls back to the second network.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class u extends View {
    private P listener;

    public u(Context context) {
        super(context);
    }

    public void a(P listener) {
        this.listener = listener;
    }

    public void a(L request) {
        if (listener != null)
            listener.a(this, C.a);
    }

    public void d() {
    }
}
