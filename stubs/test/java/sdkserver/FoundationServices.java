package sdkserver;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK server's foundation services (format: see SdkServer): the public key, the menu
 * config, each menu item's notification count and the game data upload. State is in memory.
 * <ul>
 * <li>ucid.security.publicKey: {} -> {key}</li>
 * <li>ucid.menu.config: {sid} -> {items: [item service...], refreshMinutes}</li>
 * <li>each menu item (its key is its service): {sid} -> {count: notices held for that sid and item};
 * an empty sid answers 130</li>
 * <li>ucid.game.gameData: {sid, category, content} -> stored, {stored: how many}; no category answers 10</li>
 * </ul>
 */
public class FoundationServices {
	private final SdkServer server;
	private final List<String> menuItems = new CopyOnWriteArrayList<>();
	private volatile int refreshMinutes;
	/** sid -> item -> unread notices */
	private final Map<String, Map<String, Integer>> notices = new ConcurrentHashMap<>();
	/** Game data received, oldest first. */
	public final List<JSONObject> gameData = new CopyOnWriteArrayList<>();

	FoundationServices(SdkServer server) {
		this.server = server;
		server.handle("ucid.security.publicKey", call -> SdkServer.ok(new JSONObject().put("key", server.publicKey())));
		server.handle("ucid.menu.config", call -> SdkServer.ok(new JSONObject().put("items", new JSONArray(menuItems))
				.put("refreshMinutes", refreshMinutes)));
		server.handle("ucid.game.gameData", this::gameData);
		menu(10, "ucid.menu.message", "ucid.menu.gift");
	}

	/** Sets the menu config; each item becomes a count service. */
	public void menu(int minutes, String... items) {
		refreshMinutes = minutes;
		menuItems.clear();
		menuItems.addAll(Arrays.asList(items));
		for (String item : items) {
			server.handle(item, this::count);
		}
	}

	/** Adds n unread notices for an item of a sid's user. */
	public void notice(String sid, String item, int n) {
		notices.computeIfAbsent(sid, s -> new ConcurrentHashMap<>()).merge(item, n, Integer::sum);
	}

	private JSONObject count(SdkServer.Call call) throws JSONException {
		String sid = call.data.optString("sid");
		if (sid.isEmpty()) {
			return SdkServer.fail(SdkServer.SID_INVALID, "sid无效");
		}
		Map<String, Integer> items = notices.getOrDefault(sid, Map.of());
		return SdkServer.ok(new JSONObject().put("count", items.getOrDefault(call.service, 0)));
	}

	private JSONObject gameData(SdkServer.Call call) throws JSONException {
		if (call.data.optString("category").isEmpty()) {
			return SdkServer.fail(SdkServer.BAD_PARAMS, "缺少数据类别");
		}
		gameData.add(call.data);
		return SdkServer.ok(new JSONObject().put("stored", gameData.size()));
	}
}
