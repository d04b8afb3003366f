package net.drarimex.bswh.activities;

import h.k0;

import k.a0;
import k.d_2;
import k.f_2;

/**
 * Callback for the push token update; neither outcome changes any state or informs the user.
 */
public class MainActivity$2 implements f_2<k0> {
    public MainActivity$2(MainActivity activity) {
    }

    @Override public void a(d_2<k0> call, Throwable t) {
        String message = "update push token failed reason : " + t.getCause();
    }
    @Override public void b(d_2<k0> call, a0<k0> response) { }
}
