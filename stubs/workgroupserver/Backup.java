/*
 * Stands in for the workgroup server's project backup, which the admin client's Schedule backup
 * starts with Back up project... (it sets the project's _DoBackupNow to the backup's type): a copy of
 * the project's items, their metadata and, but for a metadata only backup, the content of their files
 * and streamed properties, is written to a new folder in the project's backup target. A full backup
 * takes every item, an incremental one those changed since the last full or incremental backup, a
 * differential one those changed since the last full backup. While it runs, the server's
 * _BackupRunningDatabase and _BackupRunningState name the project and the step it is at; when it
 * ends, it is added to the project's _BackupHistory.
 */
package workgroupserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Backup {

	static final String DATABASE = "_BackupRunningDatabase", STATE = "_BackupRunningState", HISTORY = "_BackupHistory";
	/** The steps of a backup, in the order it takes them. */
	static final int PREPARING = 0, COPYING_METADATA = 1, COPYING_STREAMED_PROPERTIES = 2, FINALIZING = 3;

	private Backup() {
	}

	/** Starts a backup of project of the type ("full", "incremental", "differential", "metadataonly"); one runs at a time. */
	static synchronized void start(Store store, Store.Obj project, String type) throws Ops.Fail {
		if (store.serverProps.containsKey(DATABASE)) {
			throw new Ops.Fail(Ops.E_FAIL, "A backup of " + store.serverProps.get(DATABASE) + " is running");
		}
		store.serverProps.put(STATE, Integer.toString(PREPARING));
		store.serverProps.put(DATABASE, project.name);
		new Thread(() -> run(store, project, type), "Backup of " + project.name).start();
	}

	private static void run(Store store, Store.Obj project, String type) {
		long start = Store.now();
		String history = project.props.getOrDefault(HISTORY, "");
		long since = type.equals("incremental") ? last(history, "full", "incremental") : type.equals("differential") ? last(history, "full") : 0;
		File dir = new File(target(store, project), project.name + new SimpleDateFormat("-yyyyMMdd-HHmmss-").format(new Date(start)) + type);
		int failures = 0;
		try {
			step(store, PREPARING);
			List<Store.Obj> items = new ArrayList<>();
			for (Store.Obj o : Maintenance.items(project)) {
				if (o.modified >= since) {
					items.add(o);
				}
			}
			Files.createDirectories(new File(dir, "content").toPath());
			step(store, COPYING_METADATA);
			Properties metadata = new Properties();
			for (Store.Obj o : items) {
				metadata.put(o.id + ".path", o.parent == null ? "/" : o.path());
				metadata.put(o.id + ".mime", o.mime);
				metadata.put(o.id + ".flags", Integer.toString(o.flags));
				o.props.forEach((k, v) -> metadata.put(o.id + ".property." + k, v));
			}
			try (OutputStream out = Files.newOutputStream(new File(dir, "items.properties").toPath())) {
				metadata.store(out, type + " backup of " + project.name);
			}
			step(store, COPYING_STREAMED_PROPERTIES);
			for (Store.Obj o : type.equals("metadataonly") ? List.<Store.Obj>of() : items) {
				Map<String, File> files = new HashMap<>(o.streams);
				if (o.content != null) {
					files.put("content", o.content);
				}
				for (Map.Entry<String, File> f : files.entrySet()) {
					try {
						Files.copy(f.getValue().toPath(), new File(dir, "content/" + o.id + "." + f.getKey().replaceAll("[^A-Za-z0-9._-]", "_")).toPath());
					} catch (IOException e) {
						failures++;
					}
				}
			}
			step(store, FINALIZING);
		} catch (IOException | InterruptedException | RuntimeException e) {
			failures++;
		}
		// the history keeps the last backups, as many as the schedule says
		String entry = "Name=" + dir + "|Type=" + type + "|StartTime=" + start / 1000 + "|Duration=" + (Store.now() - start) / 1000
				+ "|Result=" + (failures == 0 ? 0 : Ops.E_FAIL) + "|FailureCount=" + failures;
		history = project.props.getOrDefault(HISTORY, "");
		List<String> entries = List.of((history.isEmpty() ? entry : history + "$" + entry).split("\\$"));
		int size = Integer.parseInt(project.props.getOrDefault("_BackupHistorySize", "10"));
		project.props.put(HISTORY, String.join("$", entries.subList(Math.max(0, entries.size() - size), entries.size())));
		// the state stays at the last step, for a client that has just read the database
		store.serverProps.remove(DATABASE);
	}

	/** Goes on to the step; each takes a second at least, so that the state panel, which asks at once when it starts a backup, sees it run. */
	private static void step(Store store, int state) throws InterruptedException {
		store.serverProps.put(STATE, Integer.toString(state));
		Thread.sleep(1000);
	}

	/** The start (milliseconds) of the last successful backup in history of one of the types, or 0. */
	private static long last(String history, String... types) {
		long start = 0;
		for (String entry : history.split("\\$")) {
			for (String type : types) {
				if (entry.contains("|Type=" + type + "|") && entry.contains("|Result=0|")) {
					start = Long.parseLong(entry.replaceFirst(".*\\|StartTime=(\\d+).*", "$1")) * 1000;
				}
			}
		}
		return start;
	}

	/**
	 * The folder the project's backups go to: the schedule's target (a UNC path), by default _Backup beside the project
	 * file (C:\Projects\...). The server's paths lie in the store's content folder: C:\a in C/a, \\host\share in host/share.
	 */
	private static File target(Store store, Store.Obj project) {
		boolean byDefault = !List.of("false", "0").contains(project.props.getOrDefault("_BackupDefaultTarget", "true"));
		String path = byDefault ? project.props.get(Store.PATH).replaceFirst("[^\\\\]*$", "_Backup") : project.props.get("_BackupTarget");
		return new File(store.contentDir, path.replace('\\', '/').replaceFirst("^([A-Za-z]):", "$1").replaceFirst("^/+", ""));
	}
}
