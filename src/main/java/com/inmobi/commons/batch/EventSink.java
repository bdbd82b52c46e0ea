/*
 * Marker interface with no methods, held as EventBatcher's listener.
 */
package com.inmobi.commons.batch;

public interface EventSink {

}
