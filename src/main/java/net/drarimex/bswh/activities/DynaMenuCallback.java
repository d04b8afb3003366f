package net.drarimex.bswh.activities;

import k.a0;
import k.d_2;
import k.f_2;

import net.drarimex.bswh.App;
import net.drarimex.bswh.model.MenuTable;

/**
 * Final login step. It always navigates. When response.a() is false, homeTabs keeps its previous
 * value.
 */
public class DynaMenuCallback implements f_2<MenuTable> {
    public final PasswordActivity activity;

    public DynaMenuCallback( final PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(d_2<MenuTable> call,Throwable t) {
        PasswordActivity.navigateAfterLogin(this.activity);
    }

    @Override
    public void b(d_2<MenuTable> call,a0<MenuTable> response) {
        if (response.a()) {
            final MenuTable menuTable = response.b;
            App.instance.homeTabs = menuTable.getTable();
        }
        PasswordActivity.navigateAfterLogin(this.activity);
    }
}
