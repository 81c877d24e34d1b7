// Stand-in server (see README): timers that run tick by tick.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Scheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long now;
    private int lastId;

    private final class Task implements BukkitTask {
        private final int id = ++lastId;
        private final Runnable runnable;
        private final long period;
        private long next;

        private Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }
    }

    /**
     * The plugin argument is ignored here, whereas Bukkit's scheduler throws for a null or
     * disabled plug-in.
     */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, now + Math.max(delay, 1), period);
        tasks.add(task);
        return task;
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.removeIf(task -> task.id == taskId);
    }

    /** Lets that many ticks pass, each running the tasks due, in the order they were scheduled. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            now++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.next == now && tasks.contains(task)) {
                    task.next += task.period;
                    task.runnable.run();
                }
            }
        }
    }
}
