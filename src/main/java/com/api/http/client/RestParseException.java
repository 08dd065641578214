/*
 * Thrown by FactoryClass for replies that are not valid JSON and by XMLParser for bad XML.
 */
package com.api.http.client;

/**
 * <p>Description: The body of a Rest API reply could not be read as JSON or XML.</p>
 */
public class RestParseException extends RestException
{

	private static final long serialVersionUID = 1L;

	public RestParseException(String message)
	{
		super(message);
	}

}
