/*
 * Declares the storage operations on clocks: insert, delete and update by id, toggling enabled,
 * and list queries by creation time, enabled state, alert range or all rows.
 */
package com.zenlanor.clock.storage;

import com.zenlanor.clock.clock.Clock;

import java.util.List;

public interface ClockDao {
    boolean insertClock(Clock clock);
    
    int deleteClock(int id);

    int setEnabled(int id, boolean enabled);
    
    int updateClock(final Clock clock, int id);

    List<Clock> getClocksCreatedBefore(long time);

    List<Clock> getEnabledClocks();
    
    List<Clock> getAllClocks();
    
    List<Clock> getClocksInAlertRange(long startTime, long endTime);
}
