package auth.core;

/** The answer of offerNumber: the masked number on success, the carrier's code and message otherwise. */
public class PhoneNumberResult {
    public boolean success;
    public String code;
    public String message;
    public String phoneNumber;
}
