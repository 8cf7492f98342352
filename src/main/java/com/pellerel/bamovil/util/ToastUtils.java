/*
 * Shows toasts from a string resource or plain text, with a short or caller-chosen duration,
 * always using the context from ExitApplication.get(), so callers need no Activity.
 */
package com.pellerel.bamovil.util;

import android.widget.Toast;

import com.pellerel.bamovil.activity.ExitApplication;

public class ToastUtils {

    public static void showToast(int resID){
        Toast.makeText(ExitApplication.get(), ExitApplication.get().getString(resID), Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resID, int duration){
        Toast.makeText(ExitApplication.get(), ExitApplication.get().getString(resID), duration).show();
    }

    public static void showToast(String text){
        Toast.makeText(ExitApplication.get(), text, Toast.LENGTH_SHORT).show();
    }
    
}
