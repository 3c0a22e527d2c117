package gameserver;

/** Tests only: makes the game server's web billing page take payment; it answers unpaid otherwise. */
public final class PaidWebBilling {
    private PaidWebBilling() {
    }

    public static void set(GameServer server, boolean paid) {
        server.setWebBillingPaid(paid);
    }
}
