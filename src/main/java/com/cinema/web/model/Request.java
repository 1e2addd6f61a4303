package com.cinema.web.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

public class Request {

	private String 						schema = "http";	//http default
	private String 						method = "GET";		//GET Default
	
	private String 						service = null;		//feed service, tipo movie, http
	private String 						messageName = null;	//feed name
	
	private String 						hostname = "api.boxoffice.example";
	
	/**
	 * Keyed by name, so setting a name twice keeps only the last value; a HashMap gives no fixed
	 * iteration order, so parameter order in the output can vary.
	 */
	private HashMap<String, Object> 	parameters = new HashMap<String, Object>();
	
	public Request() {
		super();
	}
	
	public Request(String aService, String aMessage) {
		service = aService;
		messageName = aMessage;
	}
	
	public void setSchema(String s) {
		schema = s;
	}
	
	public String getSchema() {
		return schema;
	}
	
	public void setHost(String h) {
		hostname = h;
	}
	
	public String getHost() {
		return hostname;
	}
	
	public void setMethod(String m) {
		method = m;
	}
	
	public String getMethod() {
		return method;
	}
	
	public void setService(String s) {
		service = s;
	}
	
	public String getService() {
		return service;
	}
	
	public void setMessageName(String s) {
		messageName = s;
	}
	
	public String getMessageName() {
		return messageName;
	}
	
	/**
	 * Joins name=value pairs with &, URL-encoding values as UTF-8 but leaving names unchanged, so
	 * {q="a b"} gives q=a+b. Values are cast, so they must be Strings or null; a null value is
	 * encoded as the text null.
	 */
	public String makeRequestParameters() {
		StringBuilder builder = new StringBuilder();
		
		for (String name : this.getParameterNames()) {
			String value = (String)this.getParameterValue(name);
			try {
				value = URLEncoder.encode(String.valueOf(value), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			if (builder.length() == 0) {
				builder.append(name + "=" + value);
			} else {
				builder.append("&" + name + "=" + value);
			}
		}
		
		return builder.toString();
	}
	
	public String getUrl() {
		StringBuilder builder = new StringBuilder();
		
		builder.append(schema + "://" + hostname + "/iphone/" + service + "/" + messageName);
		
		// The comparison is case-sensitive, so a method of "get" adds no query string; with no
		// parameters a GET URL still ends in a bare question mark.
		if ("GET".equals(method)) {
			builder.append("?" + makeRequestParameters());
		}
		
		return builder.toString();
	}
	
	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}
	
	public Set<String> getParameterNames() {
		return parameters.keySet();
	}
	
	public Object getParameterValue(String name) {
		return parameters.get(name);
	}
}
