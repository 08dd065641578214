package com.api.http.client;

/**
 * <p>Description: Marker for the objects a Rest API call hands back.</p>
 */
public interface RestType
{

}
