package com.norvorix.cozairadio;

import android.os.Binder;

/**
 * Returned from onBind. Clients in the same process call the RadioPlayer through it directly.
 */
public class RadioBinder extends Binder {
    final RadioPlayer service;

    public RadioBinder(RadioPlayer service) {
        this.service = service;
    }

    RadioPlayer getService() {
        // Return the bound service so clients can call its methods
        System.out.println("getService()");
        return service;
    }
}
