/*
 * Lays out the container's views through a replaceable ContainerStrategy: Card while at most one
 * view is visible, Tab once more than one is. StrategyUpdater listens to the model and, while auto
 * update is on, re-picks the strategy whenever a view is added, removed or changes visibility.
 * PropertyHandler moves that listener when the model is replaced, revalidates after strategy
 * changes and re-picks when auto update is switched back on. setContainerStrategy detaches the old
 * strategy and uses the component from a newly attached one as the main content.
 */
package net.lorrerel.GUI.vcf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import net.lorrerel.GUI.vcf.event.ViewContainerAdapter;
import net.lorrerel.GUI.vcf.event.ViewContainerEvent;
import net.lorrerel.GUI.vcf.event.ViewContainerListener;
import net.lorrerel.common.DebugUtilities;

public class DefaultViewContainer extends AbstractViewContainer {

	public static final int CARD_STRATEGY = 0x00;
	public static final int TABBED_STRATEGY = 0x01;

	public static enum Strategy {
		Card, Tab
	};

	private boolean isStrategyChanging = false;
	private ViewContainerListener strategyUpdater;
	private ContainerStrategy usedStrategy;
	private JComponent strategyComp;
	private boolean strategyAutoUpdate = true;
	/**
	 * Null until the constructor's updateStrategy call; after that it holds Card or Tab, since
	 * setContainerStrategy rejects null.
	 */
	private Strategy strategy = null;

	public DefaultViewContainer() {
		// The property listener is added before updateStrategy, so the very first
		// containerStrategy change already triggers revalidate and repaint.
		addPropertyChangeListener(new PropertyHandler());
		strategyUpdater = new StrategyUpdater();
		getModel().addViewContainerListener(strategyUpdater);
		updateStrategy();
	}

	

	private boolean updateStrategy() {
		DebugUtilities.assertIsGuiThread();
		// Two visible views give Tab; hiding one leaves a single visible view and switches to
		// Card, as zero views would. The method returns true only when the strategy actually
		// changed.
		if (getModel().getVisibleViews().size() > 1) {
			if (getContainerStrategy() != Strategy.Tab) {
				setContainerStrategy(Strategy.Tab);
				return true;
			}
		} else {
			if (getContainerStrategy() != Strategy.Card) {
				setContainerStrategy(Strategy.Card);
				return true;
			}
		}
		return false;
	}

	public void setStrategyAutoUpdate(boolean auto) {
		if (auto != strategyAutoUpdate) {
			strategyAutoUpdate = auto;
			firePropertyChange("strategyAutoUpdate", !auto, auto);
		}
	}

	public boolean isStrategyAutoUpdate() {
		return strategyAutoUpdate;
	}

	protected boolean destroyViewsOnRemoveNotify() {
		// This reports false while a strategy swap is under way, so the removals made during the
		// swap do not destroy views.
		return !isStrategyChanging && super.destroyViewsOnRemoveNotify();
	}

	public Strategy getContainerStrategy() {
		return strategy;
	}

	/**
	 * The setter will only change the strategy if the new strategy is different
	 * from the old. If it is different it will replace the old with a new
	 * instance of the strategy passed.
	 * 
	 * @param strategy
	 *            Must not be null
	 */
	public void setContainerStrategy(Strategy strategy) {
		DebugUtilities.assertIsGuiThread();
		if (strategy == null) {
			throw new NullPointerException("strategy");
		}
		try {
			if (this.strategy != strategy) {
				// The flag is set before the old component is removed so
				// destroyViewsOnRemoveNotify sees the swap; the finally block clears it even if
				// attach throws.
				isStrategyChanging = true;
				Strategy old = this.strategy;
				this.strategy = strategy;
				if (usedStrategy != null) {
					remove(strategyComp);
					usedStrategy.dettach();
				}
				usedStrategy = createContainerStrategy(strategy);
				// A new strategy instance is created every time; attach binds it to this container
				// and returns the component to show.
				strategyComp = usedStrategy.attach(this);
				if (strategyComp == null) {
					throw new NullPointerException("Strategy returns null");
				}
				setMainContent(strategyComp);
				firePropertyChange("containerStrategy", old, strategy);
			}
		} finally {
			isStrategyChanging = false;
		}
	}

	protected ContainerStrategy createContainerStrategy(Strategy strategy) {
		switch (strategy) {
		case Card:
			return createCardContainerStrategy();
		case Tab:
			return createTabbedContainerStrategy();
		default:
			throw new IllegalArgumentException("Strategy: " + strategy);
		}
	}

	protected ContainerStrategy createCardContainerStrategy() {
		return new CardContainerStrategy();
	}

	protected ContainerStrategy createTabbedContainerStrategy() {
		return new TabbedContainerStrategy();
	}

	class StrategyUpdater extends ViewContainerAdapter {
		private void update() {
			if (isStrategyAutoUpdate()) {
				updateStrategy();
			}
		}

		public void viewAdded(ViewContainerEvent event) {
			update();
		}

		@Override
		public void viewRemoved(ViewContainerEvent event) {
			update();
		}

		@Override
		public void viewVisiblity(ViewContainerEvent event) {
			update();
		}
	}

	class PropertyHandler implements PropertyChangeListener {
		private void modelChanged(ViewContainerModel oldModel,
				ViewContainerModel newModel) {
			DebugUtilities.assertIsGuiThread();
			oldModel.removeViewContainerListener(strategyUpdater);
			newModel.addViewContainerListener(strategyUpdater);
			if (isStrategyAutoUpdate()) { // If we should update the status it
				// self
				if (!updateStrategy()) { // If it didn't change we have to call
					// modelChanged manually
					usedStrategy.modelChanged(oldModel, newModel);
				}
			} else {
				usedStrategy.modelChanged(oldModel, newModel);
			}
		}

		public void propertyChange(PropertyChangeEvent evt) {
			String name = evt.getPropertyName();
			if (name.equals("model")) {
				ViewContainerModel oldModel = (ViewContainerModel) evt
						.getOldValue();
				ViewContainerModel newModel = (ViewContainerModel) evt
						.getNewValue();
				modelChanged(oldModel, newModel);

			} else if (name.equals("containerStrategy")) {
				revalidate();
				repaint();
			} else if (name.equals("strategyAutoUpdate")) {
				if (isStrategyAutoUpdate()) {
					updateStrategy();
				}
			}
		}

	}

}
