/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package games.h365.sdk.floatballwidget.serviceagency.exception;

public class AgencyException extends RuntimeException
{
    public AgencyException(String message)
    {
        super(message);
    }
}
