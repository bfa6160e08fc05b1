/*
 * Shows short toasts with the application context, cancelling the previous toast held in the
 * static field first, so only the latest message is on screen; both overloads share that field.
 */
package com.pelvavo.ishow.util;

import android.widget.Toast;

import com.pelvavo.ishow.ShowApplication;

public class ToastHelper{

    private static Toast toast = null;

    private ToastHelper(){}

    public static void toast(String text){
        if ( toast != null ) {
            toast.cancel();
        }
        toast = Toast.makeText(ShowApplication.getApplication(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void toast(int textId){
        if ( toast != null ) {
            toast.cancel();
        }
        toast = Toast.makeText(ShowApplication.getApplication(), textId, Toast.LENGTH_SHORT);
        toast.show();
    }
}
