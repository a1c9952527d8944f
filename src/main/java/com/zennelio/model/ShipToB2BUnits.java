/*
 * Gson-mapped ship-to entry with two boxed flags, deliveryBlock and invoiceBlock. Either is null
 * when its JSON key is missing, so check before unboxing.
 */
package com.zennelio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShipToB2BUnits {
    @Expose
    @SerializedName("deliveryBlock")
    private Boolean deliveryBlock;
    @Expose
    @SerializedName("invoiceBlock")
    private Boolean invoiceBlock;

    public Boolean getDeliveryBlock() {
        return deliveryBlock;
    }

    public void setDeliveryBlock(Boolean deliveryBlock) {
        this.deliveryBlock = deliveryBlock;
    }

    public Boolean getInvoiceBlock() {
        return invoiceBlock;
    }

    public void setInvoiceBlock(Boolean invoiceBlock) {
        this.invoiceBlock = invoiceBlock;
    }
}
