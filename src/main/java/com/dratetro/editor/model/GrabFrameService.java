package com.dratetro.editor.model;

/**
 * This is a service offered to the users to grab frames from the local stream.
 */
public interface GrabFrameService {

	/**
	 * Thrown when a frame cannot be fetched.
	 */
	class FrameServiceException extends Exception {
		/**
		 * Normal exception constructor
		 * @param message {@inheritDoc}
		 */
		public FrameServiceException(String message) {
			super(message);
		}

		/**
		 * {@inheritDoc}
		 * @param message {@inheritDoc}
		 * @param cause {@inheritDoc}
		 */
		public FrameServiceException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Thrown when a frame request is rejected, for example because the service is closed.
	 */
	class FrameRequestRejectedException extends FrameServiceException {

		/**
		 * Normal exception constructor
		 * @param message {@inheritDoc}
		 */
		public FrameRequestRejectedException(String message) {
			super(message);
		}

		/**
		 * {@inheritDoc}
		 * @param message {@inheritDoc}
		 * @param cause {@inheritDoc}
		 */
		public FrameRequestRejectedException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Grab a frame of this clip (implies that the clip is capable of providing access to the stream)
	 *
	 * @param frameNumber an offset greater or equal to 0. The frame number is relative to the clip (not to the
	 *                    parent master clip)
	 * @param type the type of frame that you want to grab. The type must be supported. Make sure to know what the
	 *             current implementation supports
	 * @return the result depends on the implementation and the environment in which the service is found.
	 * @throws FrameServiceException if the frame cannot be fetched
	 * @throws InterruptedException if the current thread was interrupted while waiting
	 */
	FrameInfo grabFrame(long frameNumber, FrameType type) throws FrameServiceException, InterruptedException;

	/**
	 * Implementation specific close operation. Calling this operation will make grabbing frames impossible.
	 * This is an attempt to manage the system resources allocated by the frame grabbing.
	 */
	void close();

	/**
	 * Check if the underlying resources for this service has been closed. Method can be used from within tight loops
	 * @return true the underlying service resources has been closed
	 */
	boolean isClosed();

	/**
	 * Get a service appliance that have direct access to the source media resources. This method is needed when a
	 * client is alredy a service and can only be obtained from within the clients.
	 * @return a service that will not try to create source resources. This method will not return null.
	 */
	GrabFrameService direct();
}
