/*
 * Checked exception carrying the status text of a failed login.
 */
package ts.sipl.robbooker;

public class InvalidLoginException extends Exception {

	InvalidLoginException (String message) {
		super(message);
	}
	
}
