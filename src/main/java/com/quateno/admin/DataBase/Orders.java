/*
 * Carries one order between Android components as a Parcelable. writeToParcel writes six strings
 * and then the item list, and the private Parcel constructor reads them back in that same order
 * when CREATOR rebuilds the object. Plain getters and setters expose the fields; items has only a
 * getter, so callers change that list in place.
 */
package com.quateno.admin.DataBase;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An order of the shop: oid is the order number the customer sees, serverid the shop's own id.
 */
public class Orders implements Parcelable {
    /**
     * The Parcelable contract needs this exact field name; the system uses it to recreate Orders
     * objects and arrays from a Parcel.
     */
    public static final Creator<Orders> CREATOR = new Creator<Orders>() {
        @Override
        public Orders createFromParcel(Parcel in) {
            return new Orders(in);
        }

        @Override
        public Orders[] newArray(int size) {
            return new Orders[size];
        }
    };
    private String oid;
    private String serverid;
    private String orderstatus;
    private String paymethod;
    private String totalorder;
    private String email;
    private ArrayList<CartProduct> items = new ArrayList<>();

    public Orders() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side would
     * shift every later string into the wrong field. The list comes back through Java
     * serialization, so every CartProduct in it must be serializable, and the cast cannot be
     * checked.
     */
    @SuppressWarnings("unchecked")
    private Orders(Parcel in) {
        oid = in.readString();
        serverid = in.readString();
        orderstatus = in.readString();
        paymethod = in.readString();
        totalorder = in.readString();
        email = in.readString();
        items = (ArrayList<CartProduct>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oid);
        dest.writeString(serverid);
        dest.writeString(orderstatus);
        dest.writeString(paymethod);
        dest.writeString(totalorder);
        dest.writeString(email);
        // Written last, after the six strings, to match the read order in the Parcel constructor.
        dest.writeSerializable(items);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    public String getTotalorder() {
        return totalorder;
    }

    public void setTotalorder(String totalorder) {
        this.totalorder = totalorder;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the stored list itself, so anything added through it becomes part of the order.
     */
    public ArrayList<CartProduct> getItems() {
        return items;
    }
}
