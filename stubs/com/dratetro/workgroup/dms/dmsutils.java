// Stand-in for the outside data movement services client (archive, restore, copy and move of media,
// transcode), which DMSHelper loads by name through PluginClassLoader. It commands no data movement
// broker: login succeeds when a broker host is set, the broker holds no presets (profiles), and
// submitBatch records each job (service, source, target, broker, user and its assets) in this
// stand-in's own job list, which the data movement status panel shows.
package com.dratetro.workgroup.dms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class dmsutils {

	/** The jobs submitted in this process (kept in memory only): service, source, target, broker, user, assets. */
	public static final List<String[]> JOBS = new ArrayList<String[]>();

	/** A session: client name, broker host, user. */
	public static Object login(String clientName, String host, String user, String password) {
		if (host == null || host.trim().length() == 0)
			throw new IllegalArgumentException("No data movement broker host is set");
		return new String[] {clientName, host, user};
	}

	public static void logout(Object session) {
	}

	public static Vector<String> getProfileNames(Object session, String provider) {
		return new Vector<String>();
	}

	public static Map<String, Map<String, String>> getProfileParameters(Object session, String provider, String preset) {
		return new HashMap<String, Map<String, String>>();
	}

	public static void submitBatch(Object session, Map job) {
		if (session == null)
			throw new IllegalStateException("Not logged in to a data movement broker");
		Map parms = (Map) job.get("parms");
		Object target = parms.containsKey("profile") ? parms.get("profile")
				: parms.get("Destination_Server") + " " + parms.get("Destination_Path");
		String[] s = (String[]) session;
		synchronized (JOBS) {
			JOBS.add(new String[] {(String) parms.get("Service"), (String) parms.get("Source_Server"), String.valueOf(target), s[1], s[2],
					String.join(", ", ((Map<String, String>) job.get("asset_monikers")).values())});
		}
	}
}
