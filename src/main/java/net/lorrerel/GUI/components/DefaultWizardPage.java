/*
 * Serves as a WizardPage panel that keeps the Back, Next, Cancel and Finish enabled flags and
 * fires each change as a bound property for listeners such as a wizard to follow. By default Back,
 * Next and Cancel are enabled and Finish is not; it names no next page, returns no page data and
 * disposes of nothing.
 */
package net.lorrerel.GUI.components;

import javax.swing.JPanel;

public class DefaultWizardPage extends JPanel implements WizardPage {
	private boolean nextEnabled;
	private boolean backEnabled;
	private boolean cancelEnabled = true;
	private boolean finishEnabled;
	
	/**
	 * cancelEnabled is already true from its initializer, so only the other three flags are set
	 * here.
	 */
	public DefaultWizardPage() {
		this.backEnabled = true;
		this.nextEnabled = true;
		this.finishEnabled = false;
	}

	public boolean isCancelEnabled() {
		return cancelEnabled;
	}
	
	public String getNextPage() {
		return null;
	}

	public boolean isBackEnabled() {
		return backEnabled;
	}

	public void setBackEnabled(boolean flag) {
		boolean oldValue = backEnabled;
		backEnabled = flag;
		// Component.firePropertyChange sends nothing when the old and new booleans are equal, so
		// setting the same value again fires no event.
		firePropertyChange("backEnabled", oldValue, flag);
	}

	public void setCancelEnabled(boolean flag) {
		boolean oldValue = cancelEnabled;
		cancelEnabled = flag;
		firePropertyChange("cancelEnabled", oldValue, flag);
	}
	
	public boolean isFinishEnabled() {
		return finishEnabled;
	}

	public void setFinishEnabled(boolean flag) {
		boolean oldValue = finishEnabled;
		finishEnabled = flag;
		firePropertyChange("finishEnabled", oldValue, flag);
	}

	public boolean isNextEnabled() {
		return nextEnabled;
	}

	public void setNextEnabled(boolean flag) {
		boolean oldValue = nextEnabled;
		nextEnabled = flag;
		firePropertyChange("nextEnabled", oldValue, flag);
	}
	
	/* (non-Javadoc)
	 * @see WizardPage#getPageData()
	 */
	public Object getPageData() {
		// This page supplies no data to the wizard.
		return null;
	}

	/* (non-Javadoc)
	 * @see WizardPage#dispose()
	 */
	public void dispose() {
		// empty
	}

	/**
	 * Post prepare show event.
	 */
	public void postPrepareShow(){
		// let the page request the focus within its window
		requestFocusInWindow();
	}
}
