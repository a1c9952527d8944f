/*
 * Gson-mapped wrapper whose b2bUnits array deserializes each element into ShipToB2BUnits; the list
 * is null if the key is absent.
 */
package com.zennelio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShipToModel {
    @Expose
    @SerializedName("b2bUnits")
    private List<ShipToB2BUnits> b2bUnits;

    public List<ShipToB2BUnits> getB2bUnits() {
        return b2bUnits;
    }

    public void setB2bUnits(List<ShipToB2BUnits> b2bUnits) {
        this.b2bUnits = b2bUnits;
    }
}
