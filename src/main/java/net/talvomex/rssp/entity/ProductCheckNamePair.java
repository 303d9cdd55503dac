/*
 * Pairs a product name with a policy check name. Both are set in the constructor, and the class
 * offers getters but no setters.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public class ProductCheckNamePair implements Serializable {
    String productName;
    String policyCheckName;

    public ProductCheckNamePair(String productName, String policyCheckName) {
        this.productName = productName;
        this.policyCheckName = policyCheckName;
    }

    public String getProductName() {
        return productName;
    }

    public String getPolicyCheckName() {
        return policyCheckName;
    }

}
