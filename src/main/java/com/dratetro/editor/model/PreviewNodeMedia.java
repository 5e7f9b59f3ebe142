package com.dratetro.editor.model;

/**
 * Attention.
 * This class is only for testing purposes. Do not use this class.
 * <p/>
 * If you want to create a dummy Media object, you must implement your own, rather than using this class.
 */
public interface PreviewNodeMedia extends Media {
  /**
   * Marked for testing only; do not build production media on it.
   */
  PreviewNodeMedia newInstance();
}
