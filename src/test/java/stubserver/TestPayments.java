// Test code only: the paying steps that the stand-in server never takes by itself.
package stubserver;

import stubserver.StubServer.Order;
import stubserver.StubServer.User;

public final class TestPayments {
    private TestPayments() {
    }

    /** Marks an unpaid order paid and extends its user's VIP, as a completed payment would. */
    public static boolean markPaid(StubServer server, String orderNo) {
        synchronized (server) {
            Order o = server.orders.get(orderNo);
            User u = o == null ? null : server.users.get(o.userId);
            if (u == null || o.paid) return false;
            server.grant(o, u);
            return true;
        }
    }

    /** Issues an exchange code for a package, as the operator would. */
    public static void issueExchangeCode(StubServer server, String code, String packageId) {
        synchronized (server) {
            server.issuedExchangeCodes.put(code, packageId);
        }
    }
}
