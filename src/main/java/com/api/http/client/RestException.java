/*
 * Checked. FactoryClass builds its message from "HTTP", the status and the reply body.
 */
package com.api.http.client;

/**
 * <p>Description: A Rest API call failed: the server answered an error or could not be reached.</p>
 */
public class RestException extends Exception
{

	private static final long serialVersionUID = 1L;

	public RestException(String message)
	{
		super(message);
	}

}
