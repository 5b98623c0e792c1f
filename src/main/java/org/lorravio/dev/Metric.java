package org.lorravio.dev;

import java.sql.Time;
import java.time.Duration;

public class Metric {
    /**
     * @param time time of day, or null
     * @return the time since midnight, null for null
     */
    public static Duration toDuration(Time time) {
        if(time==null)
            return null;
        // A TIME of 02:15:00 gives PT2H15M; any date part is dropped.
        return Duration.ofNanos(time.toLocalTime().toNanoOfDay());
    }
}
