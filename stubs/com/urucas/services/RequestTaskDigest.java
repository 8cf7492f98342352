// Stand-in for the urucas services library: form POST authenticated (Digest or Basic challenge) as the stored user.
package com.urucas.services;

import com.pellerel.bamovil.service.PersistenceService;

import java.io.IOException;

import model.User;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * The params go as an x-www-form-urlencoded UTF-8 body. The credentials are read, in the
 * background, from the user in PersistenceService: a Facebook user signs in with its id and an
 * empty password, anyone else with email and password.
 */
public class RequestTaskDigest extends RequestTask {

	public RequestTaskDigest(RequestTaskHandler handler) {
		super(handler);
	}

	@Override
	protected HttpUriRequest build(String url) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return post;
	}

	@Override
	protected CredentialsProvider credentials() {
		User user = PersistenceService.getUser();
		CredentialsProvider provider = new BasicCredentialsProvider();
		provider.setCredentials(AuthScope.ANY, user.getFacebookId() != null
				? new UsernamePasswordCredentials(user.getFacebookId(), "")
				: new UsernamePasswordCredentials(user.getEmail(), user.getPassword()));
		return provider;
	}
}
