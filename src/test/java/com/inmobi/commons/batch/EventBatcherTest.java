/*
 * Tests EventBatcher against a local HTTP server. Each test enqueues QueueEntry objects, the
 * batcher groups them into batches under a FlushPolicy, and its sender posts each batch as JSON to
 * the endpoint set in startServer. The server's handler runs on its own thread and adds each
 * accepted body and User-Agent to blocking queues, so a test waits for a post with a timed poll.
 * The shared status field lets a test make the server refuse posts.
 */
package com.inmobi.commons.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBatcherTest {
	private HttpServer server;
	private final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
	private final BlockingQueue<String> agents = new LinkedBlockingQueue<String>();
	/**
	 * Volatile because the test thread writes it and the server's handler thread reads it; only
	 * 200 records the request, so a refused post leaves both queues untouched.
	 */
	private volatile int status = 200;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/events", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Drains the whole request body before answering; the loop stops once read returns no
			// more bytes.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			if (status == 200) {
				agents.add(String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
				bodies.add(out.toString("UTF-8"));
			}
			// A length of -1 tells HttpServer that the response has no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		// EventSender.endpoint is static, so it must point at this test's fresh port before any
		// batcher posts.
		EventSender.endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static QueueEntry entry(int type, String name) throws Exception {
		return new QueueEntry(new EventType(type), new JSONObject().put("name", name));
	}

	private JSONArray nextBatch() throws Exception {
		// The post happens off the test thread, so this waits up to ten seconds; null means
		// nothing came and fails with that message.
		String body = bodies.poll(10, TimeUnit.SECONDS);
		assertNotNull("no batch posted", body);
		return new JSONObject(body).getJSONArray("events");
	}

	@Test
	public void enqueuedEntriesArePostedAsOneTransformedBatch() throws Exception {
		EventBatcher batcher = new EventBatcher("debug", new JsonTransformer() {
			@Override
			public JSONObject transform(JSONObject json) {
				try {
					return json.put("app", "clock");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		batcher.setLimits(new FlushPolicy(2, 1, 3600, 10));

		batcher.enqueue(entry(7, "open"));
		batcher.enqueue(entry(8, "close"));

		// The transformer's "app" key appears at the batch level beside "level" and "events"; each
		// event keeps its type under "t" and the entry's JSON under "v".
		JSONObject batch = new JSONObject(bodies.poll(10, TimeUnit.SECONDS));
		assertEquals("debug", batch.getString("level"));
		assertEquals("clock", batch.getString("app"));
		JSONArray events = batch.getJSONArray("events");
		assertEquals(2, events.length());
		assertEquals(7, events.getJSONObject(0).getInt("t"));
		assertEquals("open", events.getJSONObject(0).getJSONObject("v").getString("name"));
		assertEquals("close", events.getJSONObject(1).getJSONObject("v").getString("name"));
		// A plain poll is enough because the handler adds the agent before the body, and the body
		// has already been taken.
		assertTrue(agents.poll().length() > 0);
	}

	@Test
	public void sizeLimitCutsBatchesWhichWaitForTheInterval() throws Exception {
		EventBatcher batcher = new EventBatcher(5000, "info");
		batcher.setLimits(new FlushPolicy(2, 5, 3600, 3));

		batcher.enqueue(entry(1, "a"));
		batcher.enqueue(entry(1, "b"));
		batcher.enqueue(entry(1, "c"));
		// Two entries made a batch, the third waits in the queue; nothing is sent within the hour.
		assertEquals(1, batcher.sender.getBatchCount());
		assertNull(bodies.poll());

		// Once the interval has passed, the next entry sends every batch, oldest first.
		batcher.setLimits(new FlushPolicy(2, 5, 0, 3));
		batcher.enqueue(entry(1, "d"));
		JSONArray first = nextBatch();
		assertEquals("a", first.getJSONObject(0).getJSONObject("v").getString("name"));
		assertEquals("b", first.getJSONObject(1).getJSONObject("v").getString("name"));
		JSONArray second = nextBatch();
		assertEquals("c", second.getJSONObject(0).getJSONObject("v").getString("name"));
		assertEquals("d", second.getJSONObject(1).getJSONObject("v").getString("name"));

		// shouldFlush answers yes on the first call, then once every count interval.
		assertTrue(batcher.shouldFlush());
		assertFalse(batcher.shouldFlush());
		assertFalse(batcher.shouldFlush());
		assertTrue(batcher.shouldFlush());
	}

	@Test
	public void failedPostKeepsTheBatchForTheNextSend() throws Exception {
		EventBatcher batcher = new EventBatcher(5000, "info");
		batcher.setLimits(new FlushPolicy(1, 5, 3600, 10));
		batcher.enqueue(entry(3, "kept"));

		// With 500 the handler records nothing, and the failed batch stays counted.
		status = 500;
		batcher.sender.sendBatches();
		assertEquals(1, batcher.sender.getBatchCount());

		status = 200;
		// Once the server accepts, the same batch is sent, the count drops to zero and its entry
		// arrives.
		batcher.sender.sendBatches();
		assertEquals(0, batcher.sender.getBatchCount());
		assertEquals("kept", nextBatch().getJSONObject(0).getJSONObject("v").getString("name"));
	}
}
