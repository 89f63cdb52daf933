// Stand-in for the billing library.
package billing;

/** All purchases here are one-time products. */
public class PurchasesQueryParams {

    public static PurchasesQueryParams newBuilder() {
        return new PurchasesQueryParams();
    }

    /**
     * The type is ignored in this stub; the library returns only purchases of that type.
     */
    public PurchasesQueryParams setProductType(String type) {
        return this;
    }

    public PurchasesQueryParams build() {
        return this;
    }
}
