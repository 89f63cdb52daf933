// Stand-in for the billing library.
package billing;

public record AcknowledgeParams(String token) {

    public static AcknowledgeParams newBuilder() {
        return new AcknowledgeParams(null);
    }

    public AcknowledgeParams setPurchaseToken(String token) {
        return new AcknowledgeParams(token);
    }

    /**
     * Null token not rejected, unlike library.
     */
    public AcknowledgeParams build() {
        return this;
    }
}
