package net.lorrerel.JXDK;

/**
 * A <code>SingleOperationVetoException</code> is an
 * <code>OperationVetoException</code> for a single operation
 * that has been vetoed.
 */ 
public class SingleOperationVetoException extends OperationVetoException {

}
