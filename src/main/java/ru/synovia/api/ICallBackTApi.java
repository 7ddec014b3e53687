package ru.synovia.api;

import ru.synovia.model.MetadataModel;

/**
 * Typed callback; the result comes with the total count and the parsed metadata.
 */
public interface ICallBackTApi<T> {
	
	public void onException(RequestException requestException);
		
	public void onComplete(T result,int totalCount,MetadataModel metadata);
	
}
