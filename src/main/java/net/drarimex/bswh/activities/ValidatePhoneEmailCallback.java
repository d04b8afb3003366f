package net.drarimex.bswh.activities;

import android.content.Context;

import c.f.n;

import k.a0;
import k.d_2;
import k.f_2;

import net.drarimex.bswh.R;
import net.drarimex.bswh.model.ValidatePhoneEmail;
import net.drarimex.bswh.utils.NetworkState;

/**
 * Handles the request for a new activation code. No loading dialog is involved here, so nothing is
 * dismissed.
 */
public class ValidatePhoneEmailCallback implements f_2<ValidatePhoneEmail> {
        public final PasswordActivity activity;

        public ValidatePhoneEmailCallback( final PasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void a(d_2<ValidatePhoneEmail> call,Throwable t) {
            final String message = t.getMessage();
            Context ctx = this.activity.context;
            // Connectivity is rechecked when the failure arrives, to choose between the two error
            // messages.
            this.activity.connected = NetworkState.instance.connected;
            if(!this.activity.connected){
                n.y(ctx,R.string.error_poor_connectivity);
            }else {
                n.y(ctx,R.string.error);
            }
        }

        @Override
        public void b(d_2<ValidatePhoneEmail> call,a0<ValidatePhoneEmail> response) {
            if (response.a()) {
                n.z(this.activity.context, "An activation code has been sent to your email address");
            }
            else {
                final Context ctx = this.activity.context;
                this.activity.connected = NetworkState.instance.connected;
                if(!this.activity.connected){
                    n.y(ctx,R.string.error_poor_connectivity);
                }else {
                    n.y(ctx,R.string.error);
                }
            }
        }
    }
