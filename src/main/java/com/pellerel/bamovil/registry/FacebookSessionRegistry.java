/*
 * Holds one shared Facebook session object, recreates it on demand if it has been set to null, and
 * runs logout off the main thread. getSession and setSession share the session field with the
 * logout task. The task reads that field when it runs, not when it is queued.
 */
package com.pellerel.bamovil.registry;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.android.Facebook;
import com.pellerel.bamovil.activity.ExitApplication;

import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookSessionRegistry {

    private static final FacebookSessionRegistry _instance = new FacebookSessionRegistry();

    private Facebook session;

    private FacebookSessionRegistry(){session = new Facebook("YOUR_FACEBOOK_APP_ID");}

    public static FacebookSessionRegistry getInstance() {
        return _instance;
    }

    /**
     * Rebuilds the session lazily after setSession(null), so this getter never returns null.
     */
    public Facebook getSession() {
        if(this.session == null){
            session = new Facebook("YOUR_FACEBOOK_APP_ID");
        }
        return session;
    }

    public void setSession(Facebook session) {
        this.session = session;
    }

    /**
     * Returns at once; the logout happens later on an AsyncTask background thread.
     */
    public void logout(Context context) {
        FacebookLogoutAsyncTask facebookLogoutAsyncTask = new FacebookLogoutAsyncTask();
        facebookLogoutAsyncTask.execute();
    }

    private class FacebookLogoutAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // A null session is skipped. Any exception from logout is logged and swallowed, so the
            // caller gets no sign of failure.
            if (session != null) {
                try {
                    session.logout(ExitApplication.get());
                } catch (MalformedURLException e) {
                    Log.e("FacebookSessionRegistry", "Error in facebook logout.", e);
                } catch (IOException e) {
                    Log.e("FacebookSessionRegistry", "Error in facebook logout.", e);
                } catch (Exception e) {
                    Log.e("FacebookSessionRegistry", "Error in facebook logout.", e);
                }
            }
            return null;
        }
    }
}
