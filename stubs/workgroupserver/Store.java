/*
 * Stands in for the workgroup server's database: an in-memory workgroup of projects, folders,
 * assets with properties, versions, check-out state and content, users and groups with passwords,
 * messages and sessions. It is filled at start from a local folder and changed only by the
 * commands the clients send.
 */
package workgroupserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.lorrerel.JXDK.UserAuthentification;

final class Store {

	static final int FILE = 1, SYSTEM = 4, LOCKED = 16, CHECKED_OUT = 32;

	/** One object of the workgroup: project root, folder, file, user, group or message. */
	static final class Obj {
		final long id;
		Obj parent;
		String name;
		int flags;
		String mime;
		final Map<String, String> props = new LinkedHashMap<>();
		final List<Obj> children = new ArrayList<>();
		/** Checked-in versions of a file, oldest first; each holds its content and comment. */
		final List<Obj> versions = new ArrayList<>();
		File content;
		/** Streamed properties by name, and anonymous properties (locators, rights) by kind and id. */
		final Map<String, File> streams = new HashMap<>();
		final Map<String, Map<Integer, String>> anon = new HashMap<>();
		String password;
		long created = now(), modified = created;

		Obj(long id, Obj parent, String name, int flags, String mime) {
			this.id = id;
			this.parent = parent;
			this.name = name;
			this.flags = flags;
			this.mime = mime;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		boolean isFile() {
			return (flags & FILE) != 0;
		}

		Obj project() {
			Obj o = this;
			while (o.parent != null) {
				o = o.parent;
			}
			return o;
		}

		String path() {
			return parent == null ? "" : parent.path() + "/" + name;
		}

		Obj child(String childName) {
			for (Obj c : children) {
				if (c.name.equalsIgnoreCase(childName)) {
					return c;
				}
			}
			return null;
		}
	}

	/** A logged-in client: its user, the project it works in (null for a server logon). */
	static final class Session {
		final String id = java.util.UUID.randomUUID().toString().replace("-", "");
		Obj user;
		Obj project;
		int clientHandle;
	}

	/** A role granted or denied to a user or group on an object (the project root for global roles). */
	static final class Assignment {
		Obj object, who, role;
		boolean granted;
	}

	static final String[] ROLES = {"Administrator", "ReadWriteDelete", "ReadWrite", "Read", "Owner"};

	final List<Assignment> assignments = new ArrayList<>();
	final Map<Long, Obj> objects = new ConcurrentHashMap<>();
	final Map<String, Obj> projects = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	final Map<String, String> serverProps = new ConcurrentHashMap<>();
	/** The users folder, kept by the first project and shared by all. */
	private Obj users;
	final File contentDir;
	private long nextId = 2;
	int nextAnonId = 1;

	Store(File contentDir) throws IOException {
		this.contentDir = contentDir;
		Files.createDirectories(contentDir.toPath());
		createProject("Workgroup", "");
		Obj admin = create(create(users, "Everyone", SYSTEM, "UserGroup"), UserAuthentification.ADMINISTRATOR_USER_NAME, SYSTEM, "UserEntry");
		admin.password = "";
	}

	synchronized Obj create(Obj parent, String name, int flags, String mime) {
		Obj o = new Obj(nextId++, parent, name, flags, mime);
		objects.put(o.id, o);
		return o;
	}

	synchronized Obj createProject(String name, String description) {
		Obj root = create(null, name, 0, "project");
		root.props.put("Description", description);
		Obj system = create(root, "System", SYSTEM, "folder");
		if (users == null) {
			users = create(system, "Users", SYSTEM, "folder");
		} else {
			system.children.add(users);
		}
		for (String s : new String[] {"Application Data", "Properties", "Mime Types"}) {
			create(system, s, SYSTEM, "folder");
		}
		Obj roles = create(system, "Roles", SYSTEM, "folder");
		for (String role : ROLES) {
			create(roles, role, SYSTEM, "Role");
		}
		create(create(system, "Actions", SYSTEM, "folder"), "System", SYSTEM, "ActionCategory");
		projects.put(name, root);
		return root;
	}

	Obj user(String name) {
		for (Obj o : objects.values()) {
			if ("UserEntry".equals(o.mime) && o.name.equalsIgnoreCase(name)) {
				return o;
			}
		}
		return null;
	}

	synchronized void remove(Obj o) {
		if (o.parent != null) {
			o.parent.children.remove(o);
		}
		for (Obj c : new ArrayList<>(o.children)) {
			if (c.parent == o) {
				remove(c);
			}
		}
		objects.remove(o.id);
	}

	/** Copies o with its subtree under parent; files keep their content as a new file. */
	synchronized Obj copy(Obj o, Obj parent, String name) throws IOException {
		Obj c = create(parent, name, o.flags, o.mime);
		c.props.putAll(o.props);
		c.props.remove("Locked By");
		if (o.content != null) {
			c.content = newContentFile();
			Files.copy(o.content.toPath(), c.content.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		for (Obj child : new ArrayList<>(o.children)) {
			if (child.parent == o) {
				copy(child, c, child.name);
			}
		}
		return c;
	}

	File newContentFile() throws IOException {
		return Files.createTempFile(contentDir.toPath(), "asset", ".bin").toFile();
	}

	/** Imports the files of a local folder (recursively) as folders and file assets of project. */
	void importFolder(File dir, Obj parent) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				importFolder(f, create(parent, f.getName(), 0, "folder"));
			} else {
				Obj a = create(parent, f.getName(), FILE, mimeOf(f.getName()));
				a.content = f;
				a.modified = f.lastModified();
				a.props.put("Created By", UserAuthentification.ADMINISTRATOR_USER_NAME);
				Obj v = new Obj(0, a, a.name, FILE, a.mime);
				a.children.remove(v);
				v.content = f;
				v.modified = a.modified;
				v.props.put("NxNVersionControl_Comment", "Imported");
				v.props.put("NxNVersionControl_User", UserAuthentification.ADMINISTRATOR_USER_NAME);
				a.versions.add(v);
			}
		}
	}

	static String mimeOf(String name) {
		try {
			String type = java.net.URLConnection.guessContentTypeFromName(name);
			return type != null ? type : "file";
		} catch (RuntimeException e) {
			return "file";
		}
	}

	/** Milliseconds now. */
	static long now() {
		return System.currentTimeMillis();
	}

	/** A time as the server sends it: 100 ns ticks since 1601. */
	static String ticks(long millis) {
		return Long.toString(millis * 10000L + 116444736000000000L);
	}
}
