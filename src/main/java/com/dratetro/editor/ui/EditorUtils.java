/*
 * Holds editor-wide settings: a paint-debug flag read once from configuration, an inset helper and
 * the editor look and feel. installLookAndFeel must run before getLookAndFeel. It creates the
 * look-and-feel class named in configuration, or the basic one, copies its defaults into UIManager
 * and keeps the instance, and later calls only log.
 */
package com.dratetro.editor.ui;

import com.dratetro.editor.ui.platf.EditorLookAndFeel;
import com.dratetro.editor.ui.platf.basic.BasicEditorLookAndFeel;

import java.awt.Insets;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.UIManager;

import net.lorrerel.common.Configuration;

public class EditorUtils {

	private static final String LOOK_AND_FEEL_CONFIG_KEY =
		"com.dratetro.editor.ui.editor.laf";  //$NON-NLS-1$

	private static boolean DEBUG = Configuration.getInstance().
		getBoolean(EditorUtils.class.getName() + ".paintDebugEnabled", false); //$NON-NLS-1$

	private static EditorLookAndFeel LOOK_AND_FEEL;
	private static Logger LOG = Logger.getLogger(BasicEditorLookAndFeel.class
			.getName());

	private EditorUtils() {
	}

	public static boolean isPaintDebugEnabled() {
		return DEBUG;
	}

	/**
	 * Changes the given Insets in place and returns that same object, so (1,2,3,4) plus 1 on each
	 * side becomes (2,3,4,5).
	 */
	public static Insets sum(Insets insets, int top, int left, int bottom,
			int right) {
		insets.top += top;
		insets.left += left;
		insets.bottom += bottom;
		insets.right += right;
		return insets;
	}

	/**
	 * The assertion catches a missing install only when assertions are enabled; otherwise null is
	 * returned.
	 */
	public static synchronized EditorLookAndFeel getLookAndFeel() {
		assert LOOK_AND_FEEL != null;
		return LOOK_AND_FEEL;
	}

	public static synchronized void installLookAndFeel() {
		long start = System.currentTimeMillis();
		// The guard turns repeat installs into no-ops, and synchronized keeps two threads from
		// both creating one.
		if (LOOK_AND_FEEL == null) {
			EditorLookAndFeel lf = createLAF();
			Map<Object, Object> map = lf.getDefaults();
			for (Map.Entry<Object, Object> entry : map.entrySet()) {
				UIManager.put(entry.getKey(), entry.getValue());
			}
			LOOK_AND_FEEL = lf;
		}
		long duration = System.currentTimeMillis() - start;
		LOG.info("EditorLookAndFeel Installed. L&F class: " + LOOK_AND_FEEL //$NON-NLS-1$
				+ " Duration: " + duration + " ms");
	}

	private static EditorLookAndFeel createLAF() {
		try {
			String clazzName = getLookAndFeelClass();
			// The class needs an accessible no-argument constructor, and any reflection failure is
			// rethrown unchecked.
			Class clazz = Class.forName(clazzName);
			return (EditorLookAndFeel) clazz.newInstance();
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		} catch (InstantiationException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static String getLookAndFeelClass() {
		String defaultLF = Configuration.getInstance().getString(LOOK_AND_FEEL_CONFIG_KEY);
		// A missing configuration key falls back to the basic look and feel.
		if (defaultLF == null) {
			defaultLF = BasicEditorLookAndFeel.class.getName();
		}
		return defaultLF;
	}
}
