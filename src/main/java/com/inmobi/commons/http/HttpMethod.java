/*
 * Names the two HTTP request methods, GET and POST.
 */
package com.inmobi.commons.http;

public enum HttpMethod {
	GET, POST
}
