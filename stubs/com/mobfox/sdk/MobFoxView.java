// Stand-in for the second ad network's banner view: it never shows an ad. c() asks for one and
// the listener is told at once that none was found (e.b()).
package com.mobfox.sdk;

import android.content.Context;
import android.view.View;

public class MobFoxView extends View {
    private e listener;

    public MobFoxView(Context context) {
        super(context);
    }

    public void a(e listener) {
        this.listener = listener;
    }

    public void c() {
        if (listener != null)
            listener.b();
    }

    public void d() {
    }

    public void e() {
    }
}
