package in.tank.corp.proximity.util;

/**
 * Stand-in for a Play billing purchase: the SKU that was bought.
 */
public class Purchase {

    private final String sku;

    /**
     * Only the SKU; the real one parses signed JSON.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
