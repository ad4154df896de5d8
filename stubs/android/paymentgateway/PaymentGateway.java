/*
 * Stand-in for the payment gateway (Paytm) that FeeActivity pays a fee instalment through, for an
 * order id from the server. Billing is not rebuilt: every payment answers unpaid and nothing is
 * charged.
 */
package paymentgateway;

public final class PaymentGateway {
    /** The payment's outcome. */
    public interface Callback {
        void onResult(boolean paid, String message);
    }

    private PaymentGateway() {
    }

    public static void pay(String orderId, String amount, Callback callback) {
        callback.onResult(false, "The payment of " + amount + " for order " + orderId + " was not completed. Nothing was charged.");
    }
}
