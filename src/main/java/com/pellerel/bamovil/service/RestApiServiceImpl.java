/*
 * Shared RestApiService singleton, built eagerly over an HttpWebServiceImpl transport and returned
 * by getInstance to every fetch.
 */
package com.pellerel.bamovil.service;

import com.pellerel.bamovil.connector.HttpWebServiceImpl;

import service.RestApiService;

public class RestApiServiceImpl extends RestApiService  {
	
	private static final RestApiServiceImpl _instance = new RestApiServiceImpl();
	
	private RestApiServiceImpl() {		
		super(new HttpWebServiceImpl());
	}
	

	public static RestApiServiceImpl getInstance() {
		return _instance;
	}
	
}
