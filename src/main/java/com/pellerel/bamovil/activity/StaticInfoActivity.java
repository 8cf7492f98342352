/*
 * Shows one of several fixed information screens inside a shared header-and-content frame, chosen
 * by an integer passed in the launching Intent's extras. onCreate sets up the header back button
 * and reads the screen key and an optional title. It inflates the layout that matches the key and
 * fills in any HTML text or link handling that layout needs. It then sets the header title and
 * appends the inflated view to the content container. Only the FAQ screen takes its text from the
 * extras; the other screens load fixed layouts and string resources.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.util.UIUtils;

public class StaticInfoActivity extends Activity {

	// Screen extras keys
	public static final String INFO_SCREEN_KEY = "exitInfoScreenKey";
	/**
	 * Extras keys read in onCreate. The title extra survives only on the FAQ screen, because every
	 * other case replaces it with a string resource. The question and answer extras are read only
	 * by the FAQ case.
	 */
	public static final String INFO_HEADER_TITLE = "exitInfoScreenHeaderTitle";
	public static final String INFO_FAQ_QUESTION = "exitInfoScreenQuestion";
	public static final String INFO_FAQ_ANSWER = "exitInfoScreenAnswer";

	// Screens keys
	public static final int INFO_BICYCLE_TIMESHEET = 0;
	/**
	 * Values for the screen key; any value outside this set falls to the default branch, which
	 * calls finish().
	 */
	public static final int INFO_BICYCLE_SERVICE = 1;
	public static final int INFO_ABOUT_BA = 2;
	public static final int INFO_TERMS_ANDS_CONDITIONS = 3;
	public static final int INFO_TYPE_FAQ = 4;
	public static final int INFO_TERMS_ANDS_CONDITIONS_REGISTER = 5;
	public static final int INFO_METROBUS_SERVICE = 6;
	public static final int INFO_METROBUS_INFO = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_info);

		// Header back icon
		ImageView backBtn = (ImageView) findViewById(R.id.back_h_2015);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back icon runs the normal back handling and then finish(), closing this
				// screen.
				onBackPressed();
				finish();
			}
		});

		UIUtils.ampliarAreaTouch(backBtn);

		// Initializing Layout and getting information of activity's context
		View view = null;
		String title = null;
		Bundle b = getIntent().getExtras();
		// With no extras, or no screen key in them, key stays 0 (getInt's default), so the bicycle
		// timesheet screen is shown.
		int key = 0;
		if (b != null)

		{
			key = b.getInt(INFO_SCREEN_KEY);
			title = b.getString(INFO_HEADER_TITLE);
		}
		LayoutInflater inflater = getLayoutInflater();

		// Getting current screen data
		switch (key) {
			case INFO_BICYCLE_TIMESHEET:
				// Layouts are inflated with no parent so they can be appended to the content
				// container at the end of onCreate.
				view = inflater.inflate(R.layout.info_bicycle_station_timesheet, null);
				title = getString(R.string.header_subway_timesheet);
				break;

			case INFO_BICYCLE_SERVICE:
				view = inflater.inflate(R.layout.info_bicycle_service, null);
				title = getString(R.string.header_service);
				break;

			case INFO_ABOUT_BA:
				view = inflater.inflate(R.layout.info_about_ba, null);
				title = getString(R.string.header_about_ba);
				break;

			case INFO_METROBUS_SERVICE:
				view = inflater.inflate(R.layout.info_metrobus_service, null);
				title = getString(R.string.header_service);
				break;

			case INFO_METROBUS_INFO:
				view = inflater.inflate(R.layout.info_metrobus_info, null);
				title = getString(R.string.header_info);
				break;

			case INFO_TERMS_ANDS_CONDITIONS:
				view = inflater.inflate(R.layout.info_terms_and_conditions, null);
				TextView middle = (TextView) view.findViewById(R.id.info_terms_and_conditions);
				middle.setText(Html.fromHtml(getString(R.string.info_terms_and_conditions)));
				// LinkMovementMethod makes links inside the text respond to taps. The HTML string
				// supplies text for this view only; the three list views keep whatever text their
				// layout gives them.
				middle.setMovementMethod(LinkMovementMethod.getInstance());
				TextView listOne = (TextView) view.findViewById(R.id.info_terms_and_conditions_list_one);
				listOne.setMovementMethod(LinkMovementMethod.getInstance());
				TextView listTwo = (TextView) view.findViewById(R.id.info_terms_and_conditions_list_two);
				listTwo.setMovementMethod(LinkMovementMethod.getInstance());
				TextView listThree = (TextView) view.findViewById(R.id.info_terms_and_conditions_list_three);
				listThree.setMovementMethod(LinkMovementMethod.getInstance());
				title = getString(R.string.header_terms_and_conditions);
				break;

			case INFO_TYPE_FAQ:
				String question = b.getString(INFO_FAQ_QUESTION);
				String answer = b.getString(INFO_FAQ_ANSWER);
				view = inflater.inflate(R.layout.info_faq_simple_answer, null);
				TextView tvQuestion = (TextView) view.findViewById(R.id.question);
				TextView tvAnswer = (TextView) view.findViewById(R.id.answer);

				// The question view is made visible and filled only when the extras carry a
				// question; otherwise it keeps its visibility from the layout.
				if (question != null) {
					tvQuestion.setVisibility(View.VISIBLE);
					tvQuestion.setText(question);
				}

				// The answer is parsed as HTML, so markup in the extra is rendered rather than
				// shown as literal tags.
				tvAnswer.setText(Html.fromHtml(answer));
				break;

			case INFO_TERMS_ANDS_CONDITIONS_REGISTER:
				view = inflater.inflate(R.layout.info_register_terms_and_conditions, null);
				TextView termsAndConditions = (TextView) view.findViewById(R.id.info_terms_and_conditions);
				termsAndConditions.setText(Html.fromHtml(getString(R.string.info_terms_and_conditions_short2)));
				termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
				title = getString(R.string.header_terms_and_conditions);
				break;

			default:
				finish();
				break;
		}

		// Setting current screen properties
		TextView tvTitle = (TextView) findViewById(R.id.title_header_2015);
		// On the FAQ screen this is the title passed in the extras, since that case leaves it
		// unchanged.
		tvTitle.setText(title);
		LinearLayout infoContent = (LinearLayout) findViewById(R.id.content);
		infoContent.addView(view);
	}
}
