/*
 * Runs after the service definition step: fills App.instance.serviceTimes with the service times
 * keyed by URL-decoded location, and stores a location in preferences when none exists. It then
 * hands over to PasswordActivity.fetchDynaMenu. A failed call skips the table and goes straight on
 * to the menu request.
 */
package net.drarimex.bswh.activities;

import androidx.collection.ArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.model.CallbackServiceTimes;
import net.drarimex.bswh.model.ServiceTime;
import net.drarimex.bswh.utils.Utils;

public class ServiceTimesCallback implements Callback<CallbackServiceTimes> {
    public final PasswordActivity activity;

    public ServiceTimesCallback( final PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<CallbackServiceTimes> call,Throwable t) {
        PasswordActivity.fetchDynaMenu(this.activity);
    }

    @Override
    public void onResponse(Call<CallbackServiceTimes> call,Response<CallbackServiceTimes> response) {
        if(response.isSuccessful()){
            final CallbackServiceTimes cb = response.body();
            // A fresh map replaces any earlier one, so locations from a previous login do not
            // linger.
            App.instance.serviceTimes = new ArrayMap<>();
            final ArrayList<ServiceTime> serviceTimeArrayList = cb.getTable();
            int count = 0;
            if(serviceTimeArrayList != null){
                for(ServiceTime serviceTime : serviceTimeArrayList){
                    String location = "";
                    try {
                        location = URLDecoder.decode(serviceTime.getLocation(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // the first location becomes the stored one when none is set yet
                    if(count == 0){
                        if(Utils.decrypt(this.activity.preferences.getString("location","")).contentEquals("")){
                            this.activity.preferences.edit().putString("location", Utils.encrypt(location)).commit();
                        }
                    }
                    // Two entries with the same decoded location keep only the later one, since
                    // put replaces the value.
                    App.instance.serviceTimes.put(location, serviceTime);
                    count++;
                }
            }
            // An empty or missing table falls back to a "default" location, overwriting any stored
            // one, plus a placeholder ServiceTime.
            if(count == 0){
                this.activity.preferences.edit().putString("location",Utils.encrypt("default")).commit();
                App.instance.serviceTimes.put("default", new ServiceTime(1,0,"default"));
            }
        }
        // Also reached for an unsuccessful reply, which leaves serviceTimes untouched.
        PasswordActivity.fetchDynaMenu(this.activity);
    }
}
