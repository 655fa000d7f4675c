/*
 * Hands out ids from counters stored in the WorkDatabase. Kind 0 uses the next_alarm_manager_id
 * key and kind 1 uses next_job_scheduler_id; each returns the stored value and writes back the
 * following one. Any other kind peeks the captured queue without removing anything. The read and
 * the write are two separate database calls.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

public final class NextIdCallable implements Callable {
    public final byte kind;
    public final Object owner;

    public NextIdCallable(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object call() {
        int currentAlarmId;
        int currentJobId;
        byte kind = this.kind;
        Object owner = this.owner;
        int nextId = 0;
        switch (kind) {
            case 0:
                w13 alarmGenerator = (w13) owner;
                WorkDatabase alarmDatabase = alarmGenerator.a;
                Long storedAlarmId = alarmDatabase.c().n("next_alarm_manager_id");
                // A missing key starts the sequence at 0.
                if (storedAlarmId != null) {
                    // The cast to int truncates a stored long outside the int range.
                    currentAlarmId = (int) storedAlarmId.longValue();
                } else {
                    currentAlarmId = 0;
                }
                // At Integer.MAX_VALUE the stored next value wraps to 0 instead of overflowing;
                // e.g. a stored 41 returns 41 and writes 42.
                if (currentAlarmId != Integer.MAX_VALUE) {
                    nextId = currentAlarmId + 1;
                }
                alarmDatabase.c().p(new it5("next_alarm_manager_id", (long) nextId));
                return Integer.valueOf(currentAlarmId);
            case 1:
                w13 jobGenerator = (w13) owner;
                WorkDatabase jobDatabase = jobGenerator.a;
                Long storedJobId = jobDatabase.c().n("next_job_scheduler_id");
                if (storedJobId != null) {
                    currentJobId = (int) storedJobId.longValue();
                } else {
                    currentJobId = 0;
                }
                if (currentJobId != Integer.MAX_VALUE) {
                    nextId = currentJobId + 1;
                }
                jobDatabase.c().p(new it5("next_job_scheduler_id", (long) nextId));
                int result = 0;
                // A negative id is never handed out: 0 is returned and the key is overwritten with
                // 1, so the next call yields 1.
                if (currentJobId >= 0 && currentJobId <= Integer.MAX_VALUE) {
                    result = currentJobId;
                } else {
                    jobDatabase.c().p(new it5("next_job_scheduler_id", 1L));
                }
                return Integer.valueOf(result);
            default:
                LinkedBlockingQueue queue = (LinkedBlockingQueue) owner;
                return queue.peek();
        }
    }
}
