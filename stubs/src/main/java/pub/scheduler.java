// Stands in for the integration server host (not product code).
package pub;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The host's task scheduler: repeating service runs on daemon threads. */
public final class scheduler {
    private static final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "scheduler");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, ScheduledFuture<?>> tasks = new ConcurrentHashMap<String, ScheduledFuture<?>>();

    /** {service, runAsUser, inputs, startDate "yyyy/MM/dd", startTime "HH:mm:ss", interval (seconds)} → taskID. */
    public static void addRepeatingTask(IData pipeline) throws Exception {
        String service = ValuesEmulator.getString(pipeline, "service");
        IData inputs = (IData) ValuesEmulator.get(pipeline, "inputs");
        long start = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(ValuesEmulator.getString(pipeline, "startDate") + " "
                + ValuesEmulator.getString(pipeline, "startTime")).getTime();
        String taskID = UUID.randomUUID().toString();
        tasks.put(taskID, timer.scheduleAtFixedRate(() -> run(service, inputs), Math.max(0, start - System.currentTimeMillis()),
                Long.parseLong(ValuesEmulator.getString(pipeline, "interval")) * 1000, TimeUnit.MILLISECONDS));
        ValuesEmulator.put(pipeline, "taskID", taskID);
    }

    /** {taskID} → taskCancelled: "true" when a scheduled task was stopped, "false" when there was none. */
    public static void cancelTask(IData pipeline) {
        ScheduledFuture<?> task = tasks.remove(String.valueOf(ValuesEmulator.getString(pipeline, "taskID")));
        ValuesEmulator.put(pipeline, "taskCancelled", String.valueOf(task != null && task.cancel(false)));
    }

    /** Runs the service on a copy of the inputs; a failure is printed and the task goes on. */
    private static void run(String service, IData inputs) {
        IData copy = IDataFactory.create();
        IDataCursor c = inputs.getCursor();
        for (boolean more = c.first(); more; more = c.next()) {
            ValuesEmulator.put(copy, c.getKey(), c.getValue());
        }
        try {
            Service.doInvoke(NSName.create(service), copy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
