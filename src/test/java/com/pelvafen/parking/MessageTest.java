/*
 * Robolectric tests drive the message centre, the system-message list, the events list and push
 * handling against the server object from Host.server(), logged in wherever a test calls
 * Host.login(). Pushes are sent as JPush broadcasts. Unread counters are read back from the app's
 * Constants.TEMP_FILE preferences. Loads finish after an activity is set up, so list checks wait
 * for an exact row count in the adapter behind the header views. The events test adds seven copies
 * of a stored event to the server's list and removes them in a finally block.
 */
package com.pelvafen.parking;

import static com.pelvafen.parking.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvafen.parking.activity.WebViewActivity;
import com.pelvafen.parking.activity.mine.ActiveBDActivity;
import com.pelvafen.parking.activity.mine.LoginActivity;
import com.pelvafen.parking.activity.mine.MessageCenterActivity;
import com.pelvafen.parking.activity.mine.SystemMessageActivity;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.sdk.UpdateTicketReceiver;
import com.pelvafen.parking.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

/** Message centre, system messages, event broadcasts, push messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/**
	 * Fetched again before each test; tests read the stored user and event records from it to
	 * check what the app wrote back.
	 */
	private Server server;

	@Before
	public void setUp() {
		server = Host.server();
	}

	/**
	 * Each ListView carries header and footer views, so its adapter is a HeaderViewListAdapter;
	 * unwrapping gives the app's own adapter, whose count covers data rows only, which is what
	 * waitForRows compares.
	 */
	private static BaseAdapter rows(Activity activity, int id) {
		return (BaseAdapter) ((HeaderViewListAdapter) ((ListView) activity.findViewById(id)).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds a fresh row with no recycled view from the unwrapped adapter, so position indexes the
	 * data and not the ListView; position 0 is the first message even with a header above it.
	 */
	private static String rowText(Activity activity, int list, int position, int id) {
		View row = rows(activity, list).getView(position, null, (ListView) activity.findViewById(list));
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Missing keys read as 0, so a counter that was never written and one that was cleared compare
	 * the same.
	 */
	private static int unread(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.TEMP_FILE, Context.MODE_PRIVATE).getInt(key, 0);
	}

	/** The host's part: a custom message delivered as the push service delivers it. */
	private static void push(String type) {
		Application app = RuntimeEnvironment.getApplication();
		// EXTRA_CONTENT_TYPE carries the kind of push; the tests send "message", "broadcast" and
		// "ticket", and each raises a different counter or broadcast.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, type).putExtra(JPushInterface.EXTRA_MESSAGE, "新消息"));
		// Robolectric queues the broadcast on the main looper; idling it runs the receivers before
		// the caller reads any counter.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hands Host.waitFor an exact-count condition, so a page appended twice fails the wait as
	 * surely as a page that never arrives.
	 */
	private static void waitForRows(final Activity activity, final int list, final int count) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(activity, list).getCount() == count;
			}
		});
	}

	/**
	 * Logged in, the centre shows the newest system message and the newest event, hides the
	 * message badge, and each of its two rows starts its own list screen.
	 */
	@Test
	public void messageCentreShowsTheLatestOfEachAndOpensBoth() {
		Host.login();
		final Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		// The content text stays empty until the server's answer arrives, so a non-empty text
		// marks the load as done.
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(centre, R.id.tv_message_content).length() > 0;
			}
		});
		assertEquals("周末洗车高峰提示", text(centre, R.id.tv_message_content));
		assertEquals("2016-05-17 08:00", text(centre, R.id.tv_message_time));
		assertEquals("周二观影半价", text(centre, R.id.tv_broadcast_content));
		assertEquals(View.GONE, centre.findViewById(R.id.tv_unread_message).getVisibility());

		// getNextStartedActivity pops the queue, so each click is checked against the one intent
		// it started.
		centre.findViewById(R.id.ll_system_msg).performClick();
		assertEquals(SystemMessageActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		centre.findViewById(R.id.ll_activt_bd).performClick();
		assertEquals(ActiveBDActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The first page holds 10 messages and the footer loads the last 2; opening the screen clears
	 * the local counter, and the server stores the newest message time as read.
	 */
	@Test
	public void systemMessagesLoadMoreAndAreMarkedRead() {
		Host.login();
		// One pushed message raises the local counter from 0 to 1.
		push("message");
		assertEquals(1, unread(Constants.TEMP_KEY_UNREAD_MESSAGE));
		Activity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		// Checked right after setup, before any row arrives, so the counter is cleared when the
		// screen opens, not when its data loads.
		assertEquals(0, unread(Constants.TEMP_KEY_UNREAD_MESSAGE));
		waitForRows(messages, R.id.xlv_system_msg, 10);
		assertEquals("周末洗车高峰提示", rowText(messages, R.id.xlv_system_msg, 0, R.id.tv_system_msg_title));
		assertEquals("5月11日凌晨1:00至3:00系统维护，期间部分功能暂停使用。",
				rowText(messages, R.id.xlv_system_msg, 6, R.id.tv_system_msg_summary));

		messages.findViewById(R.id.xlistview_footer_content).performClick();
		waitForRows(messages, R.id.xlv_system_msg, 12);
		assertEquals("欢迎使用停车助手", rowText(messages, R.id.xlv_system_msg, 11, R.id.tv_system_msg_title));
		// With all 12 rows loaded the footer hides, so no further page is offered.
		assertEquals(View.GONE, messages.findViewById(R.id.xlistview_footer_content).getVisibility());
		// messagesRead on the user's server record now holds the time the centre showed for its
		// newest message.
		assertEquals("2016-05-17 08:00", server.find("users", "phoneNum", "13912345678").get("messagesRead").getAsString());
	}

	/**
	 * The 4 stored events plus 7 copies make 11: the first page shows 10, load-more adds the 11th,
	 * and a refresh falls back to 10.
	 */
	@Test
	public void eventsPageOpenTheirPagesAndAreMarkedRead() {
		Host.login();
		push("broadcast");
		JsonArray stored = server.list("events");
		List<JsonObject> older = new ArrayList<JsonObject>();
		for (int day = 1; day <= 7; day++) {
			// deepCopy keeps each copy a separate object, so the finally block can remove exactly
			// the copies by identity.
			JsonObject event = stored.get(0).getAsJsonObject().deepCopy();
			event.addProperty("EBTitle", "四月活动" + day);
			// Each copy's EBTime is earlier than every stored event's, so the copies sort after
			// them and the day-1 copy lands last, at row 10; the fixed "0" prefix holds only while
			// day stays below 10.
			event.addProperty("EBTime", "2016-04-0" + day + " 09:00");
			older.add(event);
			stored.add(event);
		}
		// The copies went into the server's own list, so they are removed here even when an
		// assertion fails.
		try {
			Activity events = Robolectric.buildActivity(ActiveBDActivity.class).setup().get();
			// Opening the events screen clears the broadcast counter raised by the push above.
			assertEquals(0, unread(Constants.TEMP_KEY_UNREAD_BROADCAST));
			waitForRows(events, R.id.xlv_active_bd, 10);
			assertEquals("每周二太湖新城影城2D场次半价。", rowText(events, R.id.xlv_active_bd, 0, R.id.tv_info));
			events.findViewById(R.id.xlistview_footer_content).performClick();
			waitForRows(events, R.id.xlv_active_bd, 11);
			assertEquals("四月活动1", rowText(events, R.id.xlv_active_bd, 10, R.id.tv_title));
			assertEquals(View.GONE, events.findViewById(R.id.xlistview_footer_content).getVisibility());
			ListView list = (ListView) events.findViewById(R.id.xlv_active_bd);
			// After the pull through Host.pull, the list must reload only the first page, so the
			// count drops from 11 to 10.
			Host.pull(list);
			waitForRows(events, R.id.xlv_active_bd, 10);

			// Row 2's detail link starts WebViewActivity; that intent is replayed into a real
			// WebViewActivity to check the title and the URL it loads.
			rows(events, R.id.xlv_active_bd).getView(2, null, list).findViewById(R.id.ll_to_detail).performClick();
			Intent page = shadowOf(events).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			Activity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
			assertEquals("洗车季卡限时8折", text(web, R.id.title));
			assertEquals("http://pages.example:8080/events/EB002.html",
					shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
			// eventsRead holds the newest stored event's time, not that of any added copy.
			assertEquals("2016-05-16 18:00", server.find("users", "phoneNum", "13912345678").get("eventsRead").getAsString());
		} finally {
			for (JsonObject event : older) {
				stored.remove(event);
			}
		}
	}

	/**
	 * Two message pushes and one broadcast push give badges of 2 and 1; the ticket push must be
	 * passed on as the UpdateTicketReceiver action.
	 */
	@Test
	public void pushesRaiseTheUnreadCountsAndUpdateTickets() {
		Host.login();
		push("message");
		push("message");
		push("broadcast");
		push("ticket");
		Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		assertEquals("2", text(centre, R.id.tv_unread_message));
		assertEquals("1", text(centre, R.id.tv_unread_broadcast));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_unread_broadcast).getVisibility());
		boolean ticket = false;
		// The shadow lists every intent the application sent, the pushes included, so the loop
		// asks only whether any carries the ticket action.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			ticket |= UpdateTicketReceiver.ACTION_UPDATE_TICKET.equals(sent.getAction());
		}
		assertTrue(ticket);
	}

	/**
	 * Without a stored user, the centre and events screens start LoginActivity: a cancelled login
	 * finishes the screen, an OK one loads the 4 stored events, and the system-message screen
	 * starts nothing and stays empty.
	 */
	@Test
	public void withoutAUserTheMessageScreensAskForLogin() {
		Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		Intent login = shadowOf(centre).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(centre).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(centre.isFinishing());

		Activity events = Robolectric.buildActivity(ActiveBDActivity.class).setup().get();
		login = shadowOf(events).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The user is stored before the OK result is delivered, because the events screen loads
		// its list on that result.
		Host.login();
		shadowOf(events).receiveResult(login, Activity.RESULT_OK, null);
		waitForRows(events, R.id.xlv_active_bd, 4);
		assertFalse(events.isFinishing());

		AppConfig.writeUser(null);
		Activity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		// Idling lets posted work run first, so no login intent and zero rows are not just a load
		// still pending.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(messages).getNextStartedActivity());
		assertEquals(0, rows(messages, R.id.xlv_system_msg).getCount());
	}
}
