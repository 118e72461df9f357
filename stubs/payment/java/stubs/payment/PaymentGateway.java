/*
 * Stand-in for the payment gateway behind PaykunActivity. The real gateway is a billing service
 * this project can't have, so nothing here moves money: every payment is answered UNPAID.
 * Only test code may switch it to answer paid, through setTestPaid(true); app code never calls it.
 */
package stubs.payment;

public final class PaymentGateway {

    private static volatile boolean testPaid = false;

    private PaymentGateway() {
    }

    /** For tests only: make the next payments answer paid (true) or unpaid (false, the default). */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /** Answer of one payment: paid or not, the gateway's payment id ("" when unpaid) and its message. */
    public static final class Result {
        private final boolean paid;
        private final String paymentId;
        private final String message;

        Result(boolean paid, String paymentId, String message) {
            this.paid = paid;
            this.paymentId = paymentId;
            this.message = message;
        }

        public boolean isPaid() {
            return paid;
        }

        public String getPaymentId() {
            return paymentId;
        }

        public String getMessage() {
            return message;
        }
    }

    /** Starts a payment of amount for the plan type and returns the gateway's answer. */
    public static Result pay(String type, String amount) {
        if (testPaid) {
            return new Result(true, "pay_test_" + System.currentTimeMillis(), "Payment successful");
        }
        return new Result(false, "", "Payment failed");
    }
}
