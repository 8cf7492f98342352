// Stand-in for the urucas services library: shared base of its request tasks (GET with params and headers, off the main thread).
package com.urucas.services;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The request and the parsing run on a background thread; the result goes to deliver and any
 * failure (no answer, status other than 200, unparsable body) to fail, both on the main thread.
 */
public abstract class HttpTask {

	protected final List<NameValuePair> params = new ArrayList<NameValuePair>();
	private final List<NameValuePair> headers = new ArrayList<NameValuePair>();

	public HttpTask addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
		return this;
	}

	public HttpTask addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
		return this;
	}

	public void execute(final String url) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... none) {
				try {
					return parse(request(url));
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception) {
					Exception e = (Exception) result;
					fail(e.getMessage() != null ? e.getMessage() : e.toString());
				} else {
					deliver(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** GET with the params as a UTF-8 query string after "?". */
	protected HttpUriRequest build(String url) throws IOException {
		return new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
	}

	/** Credentials for an authentication challenge; none by default. */
	protected CredentialsProvider credentials() {
		return null;
	}

	/** Sends the request and answers the body of a 200 response. */
	byte[] request(String url) throws IOException {
		HttpUriRequest req = build(url);
		for (NameValuePair h : headers) {
			req.addHeader(h.getName(), h.getValue());
		}
		// Plain http only: httpclient's SSL classes clash with the older copies Android ships.
		CloseableHttpClient client = HttpClients.custom().setDefaultCredentialsProvider(credentials())
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		try {
			CloseableHttpResponse response = client.execute(req);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				throw new IOException("HTTP " + status);
			}
			return response.getEntity() != null ? EntityUtils.toByteArray(response.getEntity()) : new byte[0];
		} finally {
			client.close();
		}
	}

	/** Turns the body into what deliver receives; runs in the background. */
	protected abstract Object parse(byte[] body) throws Exception;

	protected abstract void deliver(Object result);

	protected abstract void fail(String message);
}
