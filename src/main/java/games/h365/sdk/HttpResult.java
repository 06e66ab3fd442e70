package games.h365.sdk;

/**
 * data holds the body of a successful response; otherwise exception holds the error text.
 */
public class HttpResult {
    public int statusCode;
    public String data;
    public String exception;
}
