/*
 * Collects analytics events in an in-memory queue and decides, on start and on each event, whether
 * to upload now or hold data back. An upload either resends previously stored data or builds a new
 * payload. To build one, any stored container is merged with the drained queue, serialized, and
 * wrapped in an envelope with the app key. The response code then decides which of the session
 * store, app state and store calls run. The report policy chosen from configuration codes decides
 * timing once a first send has happened.
 */
package u.aly;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.ReportPolicy;
import com.umeng.analytics.g;
import com.umeng.analytics.onlineconfig.c;

import java.util.Iterator;

import app.util.AppEvent;
import app.util.AppState;
import app.util.Container;
import app.util.Deserializer;
import app.util.Event;
import app.util.EventQueue;
import app.util.NetworkState;
import app.util.PayloadBuilder;
import app.util.Preferences;
import app.util.Reporter;
import app.util.ResponseHandler;
import app.util.Serializer;
import app.util.SessionStore;
import app.util.StackTraceLogger;
import app.util.StoreFactory;
import app.util.TimeRecord;

public final class j implements c, Reporter {

	private Context context;
	private EventQueue eventQueue = null;
	private ResponseHandler responseHandler;
	private ReportPolicy.e reportPolicy;
	private g cache;
	private AppState appState;
	private SessionStore sessionStore;
	/**
	 * When a send is not due, onEvent moves data out of memory through sendQueuedData once the
	 * queue holds more than this many events; with 10, the eleventh queued event triggers it.
	 */
	private int flushThreshold = 10;

	public j(Context context) {
		this.responseHandler = null;
		this.reportPolicy = null;
		this.cache = null;
		this.appState = null;
		this.sessionStore = null;
		this.context = context;
		this.eventQueue = new EventQueue(this.context);
		this.sessionStore = StoreFactory.create(this.context);
		this.appState = new AppState(this.context);
		this.responseHandler = new ResponseHandler(this.context);
		// The response handler gets this same AppState instance, so both read and update one
		// state.
		this.responseHandler.appState = this.appState;
		this.cache = g.a(this.context);
		int[] policy = AnalyticsConfig.getReportPolicy(this.context);
		// Element 0 of the configured array selects the policy; element 1 is passed on as the
		// threshold or duration.
		applyReportPolicy(policy[0], policy[1]);
	}

	@Override
	public final void onStart() {
		if (NetworkState.Checker.isConnected(this.context)) {
			checkActivation();
		} else if (StackTraceLogger.DEBUG) {
			StackTraceLogger.noOpBegin();
		}
	}

	@Override
	public final void onEvent(Event event) {
		if (event != null) {
			this.eventQueue.add(event);
		}
		int send = 0;
		// Only AppEvent instances set this flag, which is handed to the report policy.
		boolean sendImmediately = event instanceof AppEvent;
		if (!NetworkState.Checker.isConnected(this.context)) {
			send = 0;
			if (StackTraceLogger.DEBUG) {
				StackTraceLogger.noOpBegin();
			}
		} else if (this.appState.lastSendTime == 0L) {
			// Nothing has been sent yet, so report right away
			send = 1;
		} else if (StackTraceLogger.DEBUG && NetworkState.Checker.isWifi(this.context)) {
			send = 1;
		} else {
			// Decision order: offline never sends, a first send (lastSendTime 0) always sends, and
			// debug builds on Wi-Fi send; only otherwise does the policy decide.
			send = this.reportPolicy.a(sendImmediately) ? 1 : 0;
		}
		if (send != 0) {
			checkActivation();
		} else if (this.eventQueue.size() > this.flushThreshold) {
			sendQueuedData();
		}
	}

	@Override
	public final void addEvent(Event event) {
		this.eventQueue.add(event);
	}

	@Override
	public final void sendQueuedData() {
		if (this.eventQueue.size() > 0) {
			try {
				byte[] payload = buildPayload();
				if (payload != null) {
					this.cache.a(payload);
				}
			} catch (Throwable e) {
				// On OutOfMemoryError the cache's c() is called; any other failure is dropped and
				// the payload is lost.
				if (e instanceof OutOfMemoryError) {
					this.cache.c();
				}
			}
		}
	}

	private byte[] buildPayload() {
		int hasAppEvents = 1;
		try {
			// Without an app key nothing is built, and the queue is left untouched.
			if (TextUtils.isEmpty(AnalyticsConfig.getAppkey(this.context))) {
				StackTraceLogger.noOpFlush();
				return null;
			}
			// Stored bytes that fail to parse yield null and are treated as if nothing were
			// stored.
			byte[] stored = g.a(this.context).b();
			Container data = null;
			if (stored != null) {
				data = parse(stored);
			}
			if (data == null && this.eventQueue.size() == 0) {
				return null;
			}
			if (data == null) {
				data = new Container();
			}
			EventQueue eventQueue = this.eventQueue;
			String sessionId = Preferences.Store.get(eventQueue.context).getString("session_id", null);
			// Queued events are merged only when a session_id preference exists; otherwise they
			// stay queued for a later build.
			if (sessionId != null) {
				// The queue is locked while its events and pending record are moved into the
				// container and cleared, so none is merged twice.
				synchronized (eventQueue) {
					Iterator it = eventQueue.events.iterator();
					while (it.hasNext()) {
						((Event) it.next()).register(data, sessionId);
					}
					eventQueue.events.clear();
					if (eventQueue.pendingRecord != null) {
						data.pendingRecord = eventQueue.pendingRecord;
						eventQueue.pendingRecord = null;
					}
				}
				data.launches = eventQueue.takeLaunches();
				data.errors = eventQueue.takeErrors();
				data.pages = eventQueue.takePages();
				data.header = eventQueue.buildHeader();
				data.control = eventQueue.buildControl();
				data.extras = eventQueue.buildExtras();
			}
			// Debug-only check of whether any app event in the container carries entries.
			if (StackTraceLogger.DEBUG) {
				if (data.appEvents == null) {
					hasAppEvents = 0;
				}
				if (hasAppEvents != 0) {
					boolean hasEntries = false;
					Iterator it2 = data.appEvents.iterator();
					while (it2.hasNext()) {
						AppEvent event = (AppEvent) it2.next();
						if ((event.entries == null ? 0 : event.entries.size()) > 0) {
							hasEntries = true;
						}
					}
					if (!hasEntries) {
						StackTraceLogger.noOpReset();
					}
				}
			}
			try {
				byte[] bytes = serialize(data);
				if (StackTraceLogger.DEBUG) {
					StackTraceLogger.noOpBegin();
				}
				return bytes;
			} catch (Exception e) {
				StackTraceLogger.noOpFlush();
				return null;
			}
		} catch (Exception e) {
			StackTraceLogger.logException(e);
			g.a(this.context).c();
			return null;
		}
	}

	/**
	 * Returns null for null input or a deserialization error, never a partially filled container
	 * to callers.
	 */
	private static Container parse(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			Container container = new Container();
			new Deserializer().deserialize(container, bytes);
			return container;
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] serialize(Container data) {
		try {
			Serializer serializer = new Serializer();
			// The buffer is reset before writing so the returned bytes hold only this container.
			serializer.buffer.reset();
			data.write(serializer.protocol);
			return serializer.buffer.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	private void checkActivation() {
		try {
			if (this.appState.lastSendTime == 0L) {
				// Before the first send a time record is queued: the current time on first
				// activation, otherwise the stored firstActivateTime.
				this.eventQueue.putTimeRecord(new TimeRecord(this.appState.isFirstActivation() ? System.currentTimeMillis() : this.appState.firstActivateTime));
			}
			syncWithServer();
		} catch (Throwable ignored) {
		}
	}

	private void syncWithServer() {
		byte[] envelope;
		g cacheStore = g.a(this.context);
		// Resend a previously cached payload before building a new one
		boolean hasCached = cacheStore.f();
		if (hasCached) {
			envelope = cacheStore.d();
		} else {
			this.sessionStore.flush();
			byte[] body = buildPayload();
			// No payload to send, so the handler is never called.
			if (body == null) {
				StackTraceLogger.noOpReset();
				return;
			}
			envelope = PayloadBuilder.build(this.context, AnalyticsConfig.getAppkey(this.context), body).toBytes();
			cacheStore.c();
		}
		// Code 1 keeps a newly built envelope via the store's b(). Code 2 records the first
		// activation time when needed and updates both the session store and app state. Code 3
		// updates only app state. Any other code changes nothing.
		switch (this.responseHandler.send(envelope)) {
			case 1:
				if (!hasCached) {
					cacheStore.b(envelope);
				}
				StackTraceLogger.noOpFlush();
				return;
			case 2:
				if (this.appState.isFirstActivation()) {
					Preferences.Store.get(this.appState.context).edit().putLong("first_activate_time", System.currentTimeMillis()).commit();
				}
				this.sessionStore.onUploaded();
				this.appState.onSent();
				if (hasCached) {
					cacheStore.e();
					return;
				}
				return;
			case 3:
				this.appState.onSent();
				if (hasCached) {
					cacheStore.e();
					return;
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Unknown codes fall back to the same policy as code 1; the second argument is used only by
	 * codes 6 and 7.
	 */
	private void applyReportPolicy(int policyValue, int flushThreshold) {
		switch (policyValue) {
			case 0:
				this.reportPolicy = new ReportPolicy.e();
				break;
			case 1:
				this.reportPolicy = new ReportPolicy.a();
				break;
			case 4:
				this.reportPolicy = new ReportPolicy.d(this.appState);
				break;
			case 5:
				this.reportPolicy = new ReportPolicy.f(this.context);
				break;
			case 6:
				this.reportPolicy = new ReportPolicy.b(this.appState, flushThreshold);
				break;
			case 7:
				this.reportPolicy = new ReportPolicy.c(this.eventQueue, flushThreshold);
				break;
			default:
				this.reportPolicy = new ReportPolicy.a();
				break;
		}
		StackTraceLogger.noOpBegin();
	}

	@Override
	public final void a(int policyValue, long duration) {
		AnalyticsConfig.setReportPolicy(policyValue, (int) duration);
		applyReportPolicy(policyValue, (int) duration);
	}
}
