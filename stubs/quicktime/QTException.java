// Stand-in for QuickTime for Java's quicktime.QTException, the error its session calls throw.
package quicktime;

public class QTException extends Exception {

	public QTException(String message) {
		super(message);
	}
}
