package net.lorrerel.JXDK.exception;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * This Exeption is thrown, whenever an operation that was meant to be performed as an atomar 
 * operation fails.
 */
public class NonAtomarCommandException extends CommandFailedException
  {
  }
