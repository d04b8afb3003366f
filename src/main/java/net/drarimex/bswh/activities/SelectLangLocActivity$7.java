package net.drarimex.bswh.activities;

import h.k0;

import k.a0;
import k.d_2;
import k.f_2;

/**
 * Takes the activity but keeps no reference to it. Neither override does anything beyond reading
 * the message.
 */
public class SelectLangLocActivity$7 implements f_2<k0> {
    public SelectLangLocActivity$7(SelectLangLocActivity activity) {
    }

    @Override
    public void a(d_2<k0> call, Throwable t) {
        t.getMessage();
    }

    @Override
    public void b(d_2<k0> call, a0<k0> response) {
    }
}
