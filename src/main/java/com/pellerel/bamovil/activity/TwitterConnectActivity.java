package com.pellerel.bamovil.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.util.ToastUtils;

import model.TwitterUser;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in: gets a request token, shows the authorization page in a WebView, catches the
 * callback with its verifier, gets the access token and the account, stores them as the Twitter
 * user and opens TwitterProfileUserActivity. Any error shows a toast and closes the screen.
 */
public class TwitterConnectActivity extends BaseActivity {

	public static final String CALLBACK_URL = "bamovil-twitter://callback";
	private static final String TAG = "TwitterConnect";

	private Configuration configuration;
	private Twitter twitter;
	private RequestToken requestToken;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_connect);

		initHeader();
		setHeaderTitle(R.string.twitter_text);
		hideHeaderButtons();

		webView = (WebView) findViewById(R.id.twitter_connect_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK_URL)) {
					onTwitterCallback(url);
					return true;
				}
				return false;
			}
		});

		configuration = buildConfiguration();
		twitter = new TwitterFactory(configuration).getInstance();
		new RequestTokenAsyncTask().execute();
	}

	/**
	 * Consumer key and secret from ExitApplication. With the "bamovil.server" setting, Twitter's
	 * OAuth and REST addresses point at that server; without it twitter4j's defaults stay.
	 */
	static Configuration buildConfiguration() {
		ConfigurationBuilder builder = new ConfigurationBuilder()
				.setOAuthConsumerKey(ExitApplication.getTWITTER_CONSUMER_KEY())
				.setOAuthConsumerSecret(ExitApplication.getTWITTER_CONSUMER_SECRET());
		String server = System.getProperty("bamovil.server");
		if (server != null) {
			builder.setOAuthRequestTokenURL(server + "/twitter/oauth/request_token")
					.setOAuthAuthorizationURL(server + "/twitter/oauth/authorize")
					.setOAuthAccessTokenURL(server + "/twitter/oauth/access_token")
					.setOAuthAuthenticationURL(server + "/twitter/oauth/authenticate")
					.setRestBaseURL(server + "/twitter/1.1/");
		}
		return builder.build();
	}

	/**
	 * Handles the callback address the authorization page redirects to. Without oauth_verifier
	 * (access denied) the screen closes.
	 */
	public void onTwitterCallback(String url) {
		String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
		if (verifier == null || requestToken == null) {
			fail(null);
		} else {
			new AccessTokenAsyncTask(verifier).execute();
		}
	}

	private void showProfile() {
		startActivity(new Intent(this, TwitterProfileUserActivity.class));
		finish();
	}

	private void fail(Exception e) {
		Log.e(TAG, "Twitter sign-in failed", e);
		ToastUtils.showToast(R.string.twitter_connect_error);
		finish();
	}

	private class RequestTokenAsyncTask extends AsyncTask<Void, Void, Void> {

		private Exception error;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
			} catch (Exception e) {
				error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (error != null) {
				fail(error);
			} else {
				// RequestToken.getAuthorizationURL() ignores the configuration, so it is built here.
				webView.loadUrl(configuration.getOAuthAuthorizationURL() + "?oauth_token=" + requestToken.getToken());
			}
		}
	}

	private class AccessTokenAsyncTask extends AsyncTask<Void, Void, Void> {

		private final String verifier;
		private Exception error;

		public AccessTokenAsyncTask(String verifier) {
			this.verifier = verifier;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
				User account = twitter.verifyCredentials();
				PersistenceService.saveTwitterUser(new TwitterUser(account.getName(), account.getProfileImageURL(),
						accessToken.getToken(), accessToken.getTokenSecret(), true));
			} catch (Exception e) {
				error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (error != null) {
				fail(error);
			} else {
				showProfile();
			}
		}
	}
}
