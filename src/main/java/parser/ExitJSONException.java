/*
 * Extends Throwable directly rather than Exception, so catch (Exception e) does not catch it;
 * getCause returns the stored field.
 */
package parser;

public class ExitJSONException extends Throwable {

    private Throwable cause;

    public ExitJSONException(Throwable cause) {
      setCause(cause);
    }

    public void setCause(Throwable cause) {
      this.cause = cause;
    }

    public Throwable getCause() {
      return cause;
    }
}
