package server;

/** A failure answer of the backend stand-in: {"ec":ec,"em":message,"data":{}}. */
public class ApiError extends RuntimeException {
    public final int ec;

    public ApiError(int ec, String message) {
        super(message);
        this.ec = ec;
    }
}
