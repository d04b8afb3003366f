/*
 * Ends the chain of login requests: whether the menu request fails or returns, control passes to
 * PasswordActivity.navigateAfterLogin, and a successful reply first replaces the app-wide homeTabs
 * with the returned table.
 */
package net.drarimex.bswh.activities;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.model.MenuTable;

/**
 * Final login step. It always navigates. When response.isSuccessful() is false, homeTabs keeps its previous
 * value.
 */
public class DynaMenuCallback implements Callback<MenuTable> {
    public final PasswordActivity activity;

    public DynaMenuCallback( final PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<MenuTable> call,Throwable t) {
        // A transport failure still lets the user in, only without a new menu table.
        PasswordActivity.navigateAfterLogin(this.activity);
    }

    @Override
    public void onResponse(Call<MenuTable> call,Response<MenuTable> response) {
        if (response.isSuccessful()) {
            final MenuTable menuTable = response.body();
            App.instance.homeTabs = menuTable.getTable();
        }
        PasswordActivity.navigateAfterLogin(this.activity);
    }
}
