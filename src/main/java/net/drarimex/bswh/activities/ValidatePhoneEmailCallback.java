/*
 * Reports the outcome of the request for a new activation code sent by
 * PasswordActivity.requestNewCodeClicked, using toasts only. Success shows a fixed confirmation; a
 * failed call or an unsuccessful reply shows the poor-connectivity or generic error toast, chosen
 * by the shared network flag.
 */
package net.drarimex.bswh.activities;


import common.ui.ToastHelper;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.R;
import net.drarimex.bswh.model.ValidatePhoneEmail;
import net.drarimex.bswh.utils.NetworkState;

public class ValidatePhoneEmailCallback implements Callback<ValidatePhoneEmail> {
        public final PasswordActivity activity;

        public ValidatePhoneEmailCallback( final PasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(Call<ValidatePhoneEmail> call,Throwable t) {
            // Unlike the login callbacks, it does not touch the loading dialog, which
            // requestNewCodeClicked does not show.
            this.activity.connected = NetworkState.instance.connected;
            if(!this.activity.connected){
                ToastHelper.showResource(this.activity.context,R.string.error_poor_connectivity);
            }else {
                ToastHelper.showResource(this.activity.context,R.string.error);
            }
        }

        @Override
        public void onResponse(Call<ValidatePhoneEmail> call,Response<ValidatePhoneEmail> response) {
            if (response.isSuccessful()) {
                // The message is a fixed English string rather than a localized resource, and the
                // reply body is not read.
                ToastHelper.showText(this.activity.context, "An activation code has been sent to your email address");
            }
            else {
                this.activity.connected = NetworkState.instance.connected;
                if(!this.activity.connected){
                    ToastHelper.showResource(this.activity.context,R.string.error_poor_connectivity);
                }else {
                    ToastHelper.showResource(this.activity.context,R.string.error);
                }
            }
        }
    }
