// Stand-in for MRJ Adapter's net.roydesign.app.Application: hands out the application-menu items as plain Swing menu items.
package net.roydesign.app;

public class Application {

	private static final Application INSTANCE = new Application();

	private final AboutJMenuItem about = new AboutJMenuItem();
	private final PreferencesJMenuItem preferences = new PreferencesJMenuItem();
	private final QuitJMenuItem quit = new QuitJMenuItem();

	public static Application getInstance() {
		return INSTANCE;
	}

	public AboutJMenuItem getAboutJMenuItem() {
		return about;
	}

	public PreferencesJMenuItem getPreferencesJMenuItem() {
		return preferences;
	}

	public QuitJMenuItem getQuitJMenuItem() {
		return quit;
	}
}
