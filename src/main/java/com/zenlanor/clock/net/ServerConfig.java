/*
 * Holds the base URL as a public static field that any caller can reassign.
 */
package com.zenlanor.clock.net;

public final class ServerConfig {

    public static String baseUrl = "http://www.clock-service.example";
}
