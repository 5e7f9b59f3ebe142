/*
 * Validates a search pane's model and reports the first problem found in a balloon tip next to the
 * offending component. Callers on the GUI thread call validateSearchModel, which clears earlier
 * feedback, then calls validateSearchModelImpl. Subclasses override validateSearchModelImpl to add
 * problems to a fresh context. The feedback controller shows one matching problem, or hides the
 * balloon when there is none. It passes its balloon to the balloon tip controller, which keeps at
 * most one tip visible and hides it when Escape is pressed.
 */
package net.lorrerel.GUI.search;

import com.dratetro.ui.balloontip.BalloonTip;
import com.dratetro.ui.balloontip.BalloonTipUtils;
import com.dratetro.ui.balloontip.styles.AdvancedBalloonStyle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.component.SearchValidateException.FeedbackType;
import net.lorrerel.GUI.search.model.SearchModelProvider;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.common.DebugUtilities;

/**
 * Base class for search panes. Provides support for search model validation.
 */
public abstract class AbstractSearchPane extends JPanel implements SearchModelProvider {
	/**
	 * Both controllers are built during field initialization through overridable factory methods,
	 * so an override runs before any subclass field is set and must not depend on one.
	 */
	protected BalloonTipController balloonTipController = createBalloonTipController();
	protected SearchValidationFeedbackController searchValidationFeedbackController = createSearchValidationFeedbackController();

	protected AbstractSearchPane() {
	}
	
	/**
	 * Closes the validation balloon; call it when the pane is discarded.
	 */
	public void dispose() {
		searchValidationFeedbackController.dispose();		
	}
	
	protected static class SearchValidationContextImpl implements SearchValidationContext {
		/**
		 * Problems stay in the order they were added, so getFirstProblem returns the earliest one
		 * reported that matches.
		 */
		private List<SearchValidateException> problems = new ArrayList<SearchValidateException>(4);

		public SearchValidationContextImpl() {
		}

		public void addProblem(SearchValidateException problem) {
			DebugUtilities.assertIsGuiThread();
			problems.add(problem);
		}

		public Collection<SearchValidateException> getProblems() {
			return problems;
		}

		/**
		 * A null type matches any problem: with problems [A of type X, B of type Y], asking for Y
		 * returns B and asking for null returns A. No match returns null, which feedback treats as
		 * "hide the balloon".
		 */
		public SearchValidateException getFirstProblem(FeedbackType feedbackType) {
			for (SearchValidateException problem : problems)
				if (feedbackType == null || problem.getFeedbackType() == feedbackType)
					return problem;
			return null;
		}
		
	}

	/**
	 * Validates the search model and gives feedback to the user.
	 * 
	 * @return <code>true</code> if valid
	 */
	public boolean validateSearchModel() {
		DebugUtilities.assertIsGuiThread();
		// Clearing the remembered problem makes the next feedback redraw the balloon even if the
		// message is unchanged.
		searchValidationFeedbackController.reset();
		return validateSearchModel(null);
	}

	protected boolean validateSearchModel(FeedbackType feedbackType) {
		SearchValidationContextImpl ctx  = new SearchValidationContextImpl();
		validateSearchModelImpl(ctx);
		SearchValidateException problem = ctx.getFirstProblem(feedbackType);
		searchValidationFeedbackController.feedback(problem);
		// The result counts every collected problem, even those the type filter kept from being
		// shown, so the pane can report invalid while showing no balloon.
		return ctx.getProblems().isEmpty();
	}

	/**
	 * Validates the search model and collects all problems into the context.
	 * Subclasses may override this method, e.g. to validate search model elements 
	 * coming from components.
	 * <p>
	 * Subclasses that override this method should always call 
	 * <code>super.validateSearchModelImpl()</code> first.
	 */
	protected void validateSearchModelImpl(SearchValidationContextImpl ctx) {
	}
	
	protected BalloonTipController createBalloonTipController() {
		return new BalloonTipController();
	}
	
	protected SearchValidationFeedbackController createSearchValidationFeedbackController() {
		return new SearchValidationFeedbackController();
	}
	
	/**
	 * Controls the show/hide state of the validation feedback balloons.
	 */
	protected class SearchValidationFeedbackController {
		protected BalloonTip validationBalloonTip = createValidationBalloonTip();
		protected SearchValidateException lastFeedbackProblem;
		
		public void dispose() {
			validationBalloonTip.closeBalloon();
		}
		
		public void reset() {
			lastFeedbackProblem = null;
			validationBalloonTip.setVisible(false);
		}

		public void feedback(SearchValidateException problem) {
			if (problem == null) {
				validationBalloonTip.setVisible(false);
				return;
			}
				
			// If the component and the message are the same as last time, the visible balloon is
			// left alone rather than hidden and faded in again.
			if (lastFeedbackProblem != null && lastFeedbackProblem.getComponent() == problem.getComponent() && lastFeedbackProblem.getMessage().equals(problem.getMessage())) {
				// Just exit and pretend that we have done some feedback. OK, yes, update the problem, that we know which one we gave feedback about.
				lastFeedbackProblem = problem;
				return;
			}			
			validationBalloonTip.setVisible(false);
			
			StringBuilder sb = new StringBuilder(512);
			sb.append(problem.getMessage());
			validationBalloonTip.setContents(new JLabel(sb.toString()));
			// Both components must be JComponents or the cast fails; a feedback target component,
			// when set, takes the place of the problem's own component.
			JComponent targetComponent = (JComponent) problem.getComponent();
			if (problem.getFeedbackTargetComponent() != null)
				targetComponent = (JComponent) problem.getFeedbackTargetComponent();
			validationBalloonTip.setAttachedComponent(targetComponent);

			lastFeedbackProblem = problem;
			// Handing the balloon to the controller hides any other tip it holds, which keeps one
			// balloon on screen.
			balloonTipController.setBalloonTip(validationBalloonTip);
			BalloonTipUtils.fadeInBalloon(validationBalloonTip, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
				}
			}, 100, 30);
		}

		protected BalloonTip createValidationBalloonTip() {
			AdvancedBalloonStyle style = new AdvancedBalloonStyle(
				5, 5, new Color(255, 200, 200), new Color(255, 100, 100),
				new Color(64, 64, 64), Color.gray, 0.5f);
			style.setAntiAliasingEnabled(true);
			// Starts attached to the pane itself and hidden; feedback later re-attaches it to the
			// problem's component.
			BalloonTip balloonTip = new BalloonTip(AbstractSearchPane.this, "", style, false);		
			balloonTip.setVisible(false);
			balloonTip.setCloseButton(BalloonTip.getDefaultCloseButton(), false, false);
			return balloonTip;		
		}
	}

	/**
	 * Makes sure that not more than one balloon tip is shown at a time and pressing ESCAPE closes the balloon tip.
	 */	 
	protected class BalloonTipController {
		protected BalloonTip balloonTip;

		protected BalloonTipController() {
			// Escape is bound on the nearest View ancestor, or on the pane itself if none is found
			// at construction time. The binding works anywhere in the focused window.
			JComponent ancestorView = (View) SwingUtilities.getAncestorOfClass(View.class, AbstractSearchPane.this);
			if (ancestorView == null)
				ancestorView = AbstractSearchPane.this;
			
			final String CLOSE_BALLOON_TIP = "CloseBalloonTip";
			ancestorView.getActionMap().put(CLOSE_BALLOON_TIP, new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (balloonTip != null)
						balloonTip.setVisible(false);
				}
			});
			ancestorView.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_BALLOON_TIP);
		}

		public void setBalloonTip(BalloonTip balloonTip) {
			// Passing the current tip again does nothing, so a visible tip stays shown; a
			// different tip first hides the previous one.
			if (this.balloonTip == balloonTip) {
				return;
			}
			if (this.balloonTip != null)
				this.balloonTip.setVisible(false);
			this.balloonTip = balloonTip;
		}
		
		public BalloonTip getBalloonTip() {
			return balloonTip;
		}
	}
	
}
