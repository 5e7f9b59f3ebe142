/*
 * Drives the component's alpha with one Swing Timer: each tick adds or subtracts 0.1, clamps the
 * result to maxAlpha or 0, and stops the timer once that bound is reached. fadeIn and fadeOut set
 * the direction and start the timer only when it is idle and the target has not yet been reached.
 */
package net.lorrerel.GUI.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Fades a FadingComponent in up to a maximum alpha value or out to full transparency.
 */
public class ComponentFader {
	private Timer timer;
	private boolean fadeIn = true;
	private float maxAlpha = 0.66f;
	private final FadingComponent fadingComponent;
	private final int fadeInSpeed = 30;
	private final int fadeOutSpeed = 50;

	public ComponentFader(FadingComponent comp) {
		this.fadingComponent = comp;
		timer = new Timer(fadeInSpeed, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (fadeIn) {
					float alpha = comp.getAlpha() + 0.1f;
					if (alpha > maxAlpha) {
						alpha = maxAlpha;
					}
					comp.setAlpha(alpha);
					// Exact float equality works because alpha was clamped just above; with
					// maxAlpha 0.66, a tick from 0.6 gives about 0.7, which is clamped to 0.66 and
					// matches.
					if (alpha == maxAlpha) {
						fadeInDone();
					}
				} else {
					float alpha = comp.getAlpha() - 0.1f;
					if (alpha < 0f) {
						alpha = 0f;
					}
					comp.setAlpha(alpha);
					if (alpha == 0f) {
						fadeOutDone();
					}
				}
			}
		});
	}

	protected void fadeOutDone() {
		timer.stop();
	}

	protected void fadeInDone() {
		timer.stop();
	}

	public FadingComponent getFadingComponent() {
		return fadingComponent;
	}

	public float getMaxAlpha() {
		return maxAlpha;
	}

	public void setMaxAlpha(float maxAlpha) {
		this.maxAlpha = maxAlpha;
	}

	public void fadeIn() {
		fadeIn = true;
		// If the timer is already running, only the direction flips and it keeps its current
		// delay.
		if (!timer.isRunning() && fadingComponent.getAlpha() < maxAlpha) {
			timer.setDelay(fadeInSpeed);
			timer.restart();
		}
	}

	public void fadeOut() {
		fadeIn = false;
		if (!timer.isRunning() && fadingComponent.getAlpha() > 0f) {
			timer.setDelay(fadeOutSpeed);
			timer.restart();
		}
	}

}
