/*
 * Shows a fixed FAQ menu. onCreate inflates the layout, sets up the shared header with its buttons
 * hidden and the FAQ title, then attaches one click listener to each question row. Each listener
 * builds an Intent for StaticInfoActivity with four string extras (the info type, the answer text,
 * the question text and the header title) and starts it. No state is kept between taps, and the
 * question and answer strings are read from resources when the row is tapped.
 */
package com.pellerel.bamovil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellerel.bamovil.R;

public class FAQActivity extends BaseActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; if they ran first they would
        // return null, and setOnClickListener would throw.
        setContentView(R.layout.activity_faq);
        
        // Header setup comes from BaseActivity and runs once, before any row listener exists; the
        // title resource set here is the same one every listener passes as the header title extra.
        initHeader();
    	hideHeaderButtons();
    	setHeaderTitle(R.string.header_faq);
        
        // Every listener below follows one pattern, so adding a question needs a new row id in
        // activity_faq plus a matching question and answer string pair. The four extra key
        // literals are repeated in each of the ten listeners and must stay identical in all of
        // them.
        findViewById(R.id.activity_faq_android).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new Intent is built on every tap, so extras from an earlier tap never carry
				// over to the next answer screen.
				Intent intent = new Intent(FAQActivity.this, StaticInfoActivity.class);
				
				// INFO_TYPE_FAQ and the header title are the same in every listener; only the
				// answer and question extras differ from row to row.
				intent.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TYPE_FAQ);
				// getString runs when the row is tapped, not in onCreate, so the text comes from
				// the resources in effect at that moment.
				intent.putExtra("exitInfoScreenAnswer", getString(R.string.activity_faq_answer_android));
				intent.putExtra("exitInfoScreenQuestion", getString(R.string.activity_faq_question_android));
				intent.putExtra("exitInfoScreenHeaderTitle", getString(R.string.header_faq));
				
				// startActivity keeps this screen on the back stack, so leaving an answer returns
				// to the question list.
				startActivity(intent);
			}
		});
        
        findViewById(R.id.activity_faq_blackberry).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FAQActivity.this, StaticInfoActivity.class);
				
				intent.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TYPE_FAQ);
				intent.putExtra("exitInfoScreenAnswer", getString(R.string.activity_faq_answer_blackberry));
				intent.putExtra("exitInfoScreenQuestion", getString(R.string.activity_faq_question_blackberry));
				intent.putExtra("exitInfoScreenHeaderTitle", getString(R.string.header_faq));
				
				startActivity(intent);
			}
		});
        
        findViewById(R.id.activity_faq_iphone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FAQActivity.this, StaticInfoActivity.class);
				
				intent.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TYPE_FAQ);
				intent.putExtra("exitInfoScreenAnswer", getString(R.string.activity_faq_answer_iphone));
				intent.putExtra("exitInfoScreenQuestion", getString(R.string.activity_faq_question_iphone));
				intent.putExtra("exitInfoScreenHeaderTitle", getString(R.string.header_faq));
				
				startActivity(intent);
			}
		});
        
        findViewById(R.id.activity_faq_known_problems).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FAQActivity.this, StaticInfoActivity.class);
				
				intent.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TYPE_FAQ);
				intent.putExtra("exitInfoScreenAnswer", getString(R.string.activity_faq_answer_known_problems));
				intent.putExtra("exitInfoScreenQuestion", getString(R.string.activity_faq_question_known_problems));
				intent.putExtra("exitInfoScreenHeaderTitle", getString(R.string.header_faq));
				
				startActivity(intent);
			}
		});
        
        findViewById(R.id.activity_faq_privacy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FAQActivity.this, StaticInfoActivity.class);
				
				intent.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TYPE_FAQ);
				intent.putExtra("exitInfoScreenAnswer", getString(R.string.activity_faq_answer_privacy));
				intent.putExtra("exitInfoScreenQuestion", getString(R.string.activity_faq_question_privacy));
				intent.putExtra("exitInfoScreenHeaderTitle", getString(R.string.header_faq));
				
				startActivity(intent);
			}
		});
        
        findViewById(R.id.activity_faq_service_characteristics).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FAQActivity.this, StaticInfoActivity.class);
				
				intent.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TYPE_FAQ);
				intent.putExtra("exitInfoScreenAnswer", getString(R.string.activity_faq_answer_service_characteristics));
				intent.putExtra("exitInfoScreenQuestion", getString(R.string.activity_faq_question_service_characteristics));
				intent.putExtra("exitInfoScreenHeaderTitle", getString(R.string.header_faq));
				
				startActivity(intent);
			}
		});
        
        findViewById(R.id.activity_faq_use_violations).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FAQActivity.this, StaticInfoActivity.class);
				
				intent.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TYPE_FAQ);
				intent.putExtra("exitInfoScreenAnswer", getString(R.string.activity_faq_answer_use_violations));
				intent.putExtra("exitInfoScreenQuestion", getString(R.string.activity_faq_question_use_violations));
				intent.putExtra("exitInfoScreenHeaderTitle", getString(R.string.header_faq));
				
				startActivity(intent);
			}
		});
        
        // The row id activity_faq_user is paired with the about_ba question and answer strings,
        // not with strings named after the row.
        findViewById(R.id.activity_faq_user).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FAQActivity.this, StaticInfoActivity.class);
				
				intent.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TYPE_FAQ);
				intent.putExtra("exitInfoScreenAnswer", getString(R.string.activity_faq_answer_about_ba));
				intent.putExtra("exitInfoScreenQuestion", getString(R.string.activity_faq_question_about_ba));
				intent.putExtra("exitInfoScreenHeaderTitle", getString(R.string.header_faq));
				
				startActivity(intent);
			}
		});
        
        findViewById(R.id.activity_faq_user_profile).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FAQActivity.this, StaticInfoActivity.class);
				
				intent.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TYPE_FAQ);
				intent.putExtra("exitInfoScreenAnswer", getString(R.string.activity_faq_answer_user_profile));
				intent.putExtra("exitInfoScreenQuestion", getString(R.string.activity_faq_question_user_profile));
				intent.putExtra("exitInfoScreenHeaderTitle", getString(R.string.header_faq));
				
				startActivity(intent);
			}
		});
        
        // This is the last of the ten rows given a listener; any other view in the layout gets no
        // click handling from this class.
        findViewById(R.id.activity_faq_web_faqs).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FAQActivity.this, StaticInfoActivity.class);
				
				intent.putExtra("exitInfoScreenKey", StaticInfoActivity.INFO_TYPE_FAQ);
				intent.putExtra("exitInfoScreenAnswer", getString(R.string.activity_faq_answer_web_faqs));
				intent.putExtra("exitInfoScreenQuestion", getString(R.string.activity_faq_question_web_faqs));
				intent.putExtra("exitInfoScreenHeaderTitle", getString(R.string.header_faq));
				
				startActivity(intent);
			}
		});
    }
}
