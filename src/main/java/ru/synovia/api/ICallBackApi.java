/*
 * Receives either the response text or a RequestException from a request.
 */
package ru.synovia.api;

public interface ICallBackApi {
	
	public void onException(RequestException requestException);
		
	public void onComplete(String html);
}
