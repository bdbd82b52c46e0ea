package com.zenlanor.clock.ui;

/**
 * An empty interface that declares no methods for implementers.
 */
public interface MarkerInterface {
}
