/*
 * Shows notifications as rows with a title, short and long descriptions, and a creation date in a
 * condensed font. The date is reprinted with a two-digit year.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.Notification;

public class NotificationListAdapter extends ArrayAdapter<Notification> {
	
	static class ViewHolder {
		public View layout;
		TextView title;
		TextView dateCreated;
		TextView shortDescription;
		TextView longDescription;
		
	}

	public NotificationListAdapter(Context context, ArrayList<Notification> notifs) {
		super(context, 1, notifs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View listItemView = convertView;
		// Only the inflate is conditional. Every line below runs for new and recycled rows alike,
		// so a reused row has all of its fields overwritten.
		if (null == convertView)
			listItemView = inflater.inflate(R.layout.notification_list,null);
			
			TextView title = (TextView) listItemView.findViewById(R.id.notificationTitle);
			TextView dateCreated = (TextView) listItemView.findViewById(R.id.notificationDate);
			TextView shortDescription = (TextView) listItemView.findViewById(R.id.notificationShortDescription);
			TextView longDescription = (TextView) listItemView.findViewById(R.id.notificationLongDescription);
			
			Notification notification = getItem(position);
			
			title.setText(notification.getTitle());
			shortDescription.setText(notification.getShortdescription());
			longDescription.setText(notification.getLongdescription());
			
			// A date written as day/month/four-digit year is parsed and reprinted with a two-digit
			// year. Any string that fails to parse is shown unchanged by the catch below.
			SimpleDateFormat fullYearFormat = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat shortYearFormat = new SimpleDateFormat("dd/MM/yy");
			try {
				dateCreated.setText(shortYearFormat.format(fullYearFormat.parse(notification.getCreationDate())));
			} catch (ParseException e) {
				dateCreated.setText(notification.getCreationDate());
			}
			
						Typeface tf;
						String fontPath = "font/RobotoCondensed-Regular.ttf";
						// The font is loaded from the application's assets through
						// ExitApplication.get() for each row, and it is applied only to the date.
						tf = Typeface.createFromAsset(ExitApplication.get().getAssets(), fontPath);
			
			dateCreated.setTypeface(tf);
			
			return listItemView;
	}
}
