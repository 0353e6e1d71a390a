package server;

/** A failure answer of the backend stand-in: {"ec":ec,"em":message,"data":data}, data {} unless given. */
public class ApiError extends RuntimeException {
    public final int ec;
    public final Object data;

    public ApiError(int ec, String message) {
        this(ec, message, null);
    }

    public ApiError(int ec, String message, Object data) {
        super(message);
        this.ec = ec;
        this.data = data;
    }
}
