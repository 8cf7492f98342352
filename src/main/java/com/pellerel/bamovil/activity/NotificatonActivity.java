/*
 * Shows notifications fetched through the API controller. onCreate starts
 * GetNotificationsAsyncTask, whose doInBackground calls getNotifications with a callback. On
 * success, the NotificationResponseHandler hands the list to setNotificationsInList, which builds
 * the adapter on the UI thread. A progress dialog is shown from onPreExecute until onPostExecute.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.NotificationListAdapter;
import com.pellerel.bamovil.callbacks.NotificationCallback;
import com.pellerel.bamovil.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import model.Notification;

public class NotificatonActivity extends Activity {

	ArrayAdapter adaptador;
	private ListView lista;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activity);
		TextView titulo = (TextView)findViewById(R.id.title_header_2015);
   	   	titulo.setText("Notificaciones");
		
   	   	
		lista = (ListView)findViewById(R.id.listViewNotif);
		
		new GetNotificationsAsyncTask(new NotificationResponseHandler() {
			
			@Override
			public void onNotificationsResponse(List<Notification> notifs) {
				// The callback delivers an ArrayList, so this cast holds on this path.
				setNotificationsInList((ArrayList<Notification>)notifs);
				
			}
		}).execute();
		 ImageView backBtn = (ImageView)findViewById(R.id.back_h_2015); 
	   	 backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				onBackPressed();
				finish();
				
			}
		});
	   	 UIUtils.ampliarAreaTouch(backBtn);
		}
	
	public void setNotificationsInList(final ArrayList<Notification> notifs ){
		// The response can arrive off the UI thread, since it is triggered from doInBackground.
		// Views may only be changed on the UI thread, so the adapter is set inside runOnUiThread.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adaptador = new NotificationListAdapter(NotificatonActivity.this,notifs);
				lista.setAdapter(adaptador);
				
			}
		});
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * Lets the task report results without calling activity methods directly; onCreate supplies
	 * the implementation.
	 */
	private interface NotificationResponseHandler{
		public void onNotificationsResponse(List<Notification> notifs);
	}
	
	class GetNotificationsAsyncTask extends AsyncTask<Void, Void, Void>{

		private ProgressDialog progressDialog;
		private NotificationResponseHandler mHandler;
		public GetNotificationsAsyncTask(NotificationResponseHandler handler){
			mHandler = handler;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(NotificatonActivity.this);
			progressDialog.setMessage(getString(R.string.generic_loading_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs when doInBackground returns. Whether the list has already been shown at that
			// point depends on when getNotifications invokes its callback.
			progressDialog.dismiss();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try{
				
				ExitApplication.get().getApiController().getNotifications(new NotificationCallback() {
					
					@Override
					public void onSuccess(ArrayList<Notification> notifications) {
						
						mHandler.onNotificationsResponse(notifications);
					
					}
					
					@Override
					public void onError(String message) {
					
						
						// On error the message is only logged: the list stays empty and nothing
						// retries.
						Log.e("error notif", message);
						
					}
				});
				
			}catch(Exception e){
				
				progressDialog.dismiss();
				
			}
			return null;
		}
		
	} 
	
	
	
	
	
}
