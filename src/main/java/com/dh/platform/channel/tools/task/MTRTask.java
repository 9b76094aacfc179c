/*
 * The constructor clamps the duration, and enqueue hands the task to a single-thread executor
 * whose queue orders waiting tasks by compareTo. run parses the host into a name and port,
 * resolves it once, probes in one-second slots until the deadline, then writes one summary. A
 * resolve failure ends the run with an error report and no probes.
 */
package com.dh.platform.channel.tools.task;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.traceping.tools.task.TaskPriority;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A network trace of the game's server for the player (appid, areaid, uid): for timeSec seconds,
 * once a second, a TCP connection to the host (an address or "host[:port]", port 80 when none)
 * measures whether it is reachable and how fast; the summary (address, sent, received, loss,
 * min/avg/max ms) goes to the SDK log (000000::SDK_CLIENT_MTR). Traces run one at a time off the
 * main thread, DEFAULT before LOW.
 */
public class MTRTask implements Runnable, Comparable<MTRTask> {

	private static final int CONNECT_TIMEOUT_MS = 1000;
	/**
	 * Gives each task a creation number, used to break ties between equal priorities.
	 */
	private static final AtomicLong SEQUENCE = new AtomicLong();
	/**
	 * With one core thread and an unbounded PriorityBlockingQueue, the queue never fills, so the
	 * pool never adds a second thread. Waiting tasks are taken in compareTo order, but a task
	 * submitted while the thread is idle starts at once whatever its priority.
	 */
	private static final ThreadPoolExecutor QUEUE = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new PriorityBlockingQueue<Runnable>());

	private final String appid;
	private final String areaid;
	private final String uid;
	private final String host;
	private final int timeSec;
	/**
	 * Assigned at construction, not at enqueue, so equal-priority tasks run in the order they were
	 * created.
	 */
	private final long order = SEQUENCE.incrementAndGet();
	private TaskPriority priority = TaskPriority.DEFAULT;

	public MTRTask(Activity activity, String appid, String areaid, String uid, String host, int timeSec) {
		this.appid = appid;
		this.areaid = areaid;
		this.uid = uid;
		this.host = host;
		// A zero or negative duration still runs a one-second trace.
		this.timeSec = Math.max(1, timeSec);
	}

	/**
	 * Call this before enqueue. The queue does not reorder a task whose priority changes while it
	 * waits.
	 */
	public MTRTask setPriority(TaskPriority priority) {
		this.priority = priority;
		return this;
	}

	public void enqueue() {
		Log.d("mtr queued: " + host + " (" + priority + ")");
		QUEUE.execute(this);
	}

	@Override
	public int compareTo(MTRTask other) {
		// The lower value runs first, so the declaration order of TaskPriority decides the
		// priority order. Ties go to the task created earlier.
		int byPriority = priority.compareTo(other.priority);
		return byPriority != 0 ? byPriority : Long.compare(order, other.order);
	}

	@Override
	public void run() {
		DHLogJson report = DHLogJson.Json().data("appid", appid).data("areaid", areaid).data("uid", uid)
				.data("host", host);
		String name = host;
		int port = 80;
		// For a URL, the port comes from the URL. Failing that, scheme https gives 443 and any
		// other scheme gives 80.
		if (!TextUtils.isEmpty(host) && host.contains("://")) {
			Uri uri = Uri.parse(host);
			name = uri.getHost();
			port = uri.getPort() > 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
		} else if (!TextUtils.isEmpty(host) && host.indexOf(':') > 0 && host.indexOf(':') == host.lastIndexOf(':')) {
			name = host.substring(0, host.indexOf(':'));
			try {
				port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
			} catch (NumberFormatException e) {
				name = host;
			}
		}
		InetAddress address;
		try {
			// A null or empty host, or a URL without a host, is reported as a resolve failure.
			if (TextUtils.isEmpty(name)) {
				throw new IllegalArgumentException("no host");
			}
			address = InetAddress.getByName(name);
		} catch (Exception e) {
			DHLogger.e("000000::SDK_CLIENT_MTR", "401", report.data("error", "resolve: " + e).log("mtr fail").toJson());
			return;
		}
		int sent = 0;
		int received = 0;
		long min = Long.MAX_VALUE;
		long max = 0;
		long total = 0;
		// For example, timeSec 3 allows about three probes before the deadline.
		long end = System.currentTimeMillis() + timeSec * 1000L;
		while (System.currentTimeMillis() < end) {
			long start = System.currentTimeMillis();
			sent++;
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
				long ms = System.currentTimeMillis() - start;
				received++;
				total += ms;
				min = Math.min(min, ms);
				max = Math.max(max, ms);
			} catch (Exception e) {
				Log.d("mtr probe " + address.getHostAddress() + ":" + port + " failed: " + e.getMessage());
			}
			// The time left in this one-second slot. A connect taking 120 ms leaves a sleep of 880
			// ms. If that sleep would pass the deadline, the loop ends instead. A probe that used
			// the whole second leaves no rest, so the next probe starts at once.
			long rest = 1000 - (System.currentTimeMillis() - start);
			if (rest > 0 && System.currentTimeMillis() + rest < end) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
					// The interrupt flag is restored and probing stops, but the summary is still
					// written with the counts so far.
					Thread.currentThread().interrupt();
					break;
				}
			} else if (rest > 0) {
				break;
			}
		}
		report.data("ip", address.getHostAddress()).data("port", String.valueOf(port))
				.data("sent", String.valueOf(sent)).data("received", String.valueOf(received))
				.data("loss", sent == 0 ? "100" : String.valueOf((sent - received) * 100 / sent));
		// Timings appear only when some connect succeeded, so min never shows its Long.MAX_VALUE
		// start.
		if (received > 0) {
			report.data("min", String.valueOf(min)).data("avg", String.valueOf(total / received))
					.data("max", String.valueOf(max));
		}
		Log.d("mtr " + host + ": sent " + sent + ", received " + received);
		DHLogger.d("000000::SDK_CLIENT_MTR", "401", report.log("mtr done").toJson());
	}
}
