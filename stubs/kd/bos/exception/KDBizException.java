// Stand-in of the host platform: a business error; thrown in an operation it rolls the operation back.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KDBizException(String message) {
		super(message);
	}
}
