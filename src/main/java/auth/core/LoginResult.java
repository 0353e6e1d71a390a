package auth.core;

/** The answer of loginAuth: the carrier's token on success, its code and message otherwise. */
public class LoginResult {
    public boolean success;
    public String code;
    public String message;
    public String token;
    public String accessCode;
}
