// Stand-in of Minecraft's MinecraftServer, for building and running Spawner Plus here; not the game's code.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    // Queues a task for the server thread.
    public void execute(Runnable task) {
        tasks.add(task);
    }

    // Called by the host on its server thread: runs the queued tasks, and those they queue.
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
