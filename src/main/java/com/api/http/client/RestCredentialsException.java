/*
 * Thrown by FactoryClass for status 401 and 403; a catch of RestException also catches it.
 */
package com.api.http.client;

/**
 * <p>Description: The server refused the credentials of a Rest API call (HTTP 401 or 403).</p>
 */
public class RestCredentialsException extends RestException
{

	private static final long serialVersionUID = 1L;

	public RestCredentialsException(String message)
	{
		super(message);
	}

}
