/*
 * Declares an empty final class that holds no state or behavior.
 */
package com.zenlanor.clock;

public final class Placeholder {}
