/*
 * Callback that receives the PhoneNumberResult of a number lookup.
 */
package auth.core;

public interface OfferNumberRequest {
    void onOfferNumber(PhoneNumberResult result);
}
