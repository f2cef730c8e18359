/*
 * Returns the given relative path as is, with no base prepended.
 */
package com.obreto.read.readbook.api;

public class RequestAPI {
	 public static String getAbsoluteUrl(String relativeUrl)
	    {
	    	return "" + relativeUrl;
	    }

}
