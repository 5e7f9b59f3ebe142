package com.dratetro.editor.model;

/**
 * A master clip represents a source description in the editor model domain. Source description
 * in original form (as recorded by hardware) must not be changed (except cosmetic edits like re-naming, touch-up,
 * etc.).
 *
 */
public interface MasterClip extends Clip {
	/**
	 * Retrieve the time-code offset
	 */
	public long getTimeCodeOffset();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MasterClip newInstance();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public MasterClip newInstance(NewInstanceParam param);
}
