package standin;

/** Tests only: makes a stand-in store take payment; the stores answer unpaid otherwise. */
public final class PaidStore {
    private PaidStore() {
    }

    public static void set(StoreLedger store, boolean paid) {
        store.setPaid(paid);
    }
}
