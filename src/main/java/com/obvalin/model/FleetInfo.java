/*
 * Holds the signed-in agent's profile and vehicle details and carries them between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the fields in
 * the same order and with the same types, with the boolean sent as one byte. Android rebuilds the
 * object through CREATOR.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in agent ("fleet") with the vehicle details.
 */
public class FleetInfo implements Parcelable {

    private int fleet_id;
    private String phone;
    private int layout_type;
    private String transport_type;
    private String transport_desc;
    private String license;
    private String color;
    private boolean is_caching_enabled;

    /**
     * Protected, so outside the package and subclasses an instance comes only through CREATOR.
     */
    protected FleetInfo(Parcel in) {
        fleet_id = in.readInt();
        phone = in.readString();
        layout_type = in.readInt();
        transport_type = in.readString();
        transport_desc = in.readString();
        license = in.readString();
        color = in.readString();
        // Any non-zero byte reads as true, which matches the 1 written for true.
        is_caching_enabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and in the Parcel constructor at the same position, or
        // every field after it is read shifted.
        dest.writeInt(fleet_id);
        dest.writeString(phone);
        dest.writeInt(layout_type);
        dest.writeString(transport_type);
        dest.writeString(transport_desc);
        dest.writeString(license);
        dest.writeString(color);
        dest.writeByte((byte) (is_caching_enabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<FleetInfo> CREATOR = new Creator<FleetInfo>() {
        @Override
        public FleetInfo createFromParcel(Parcel in) {
            return new FleetInfo(in);
        }

        @Override
        public FleetInfo[] newArray(int size) {
            return new FleetInfo[size];
        }
    };

    public int getFleet_id() {
        return fleet_id;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * 0 pick-up and delivery, 1 appointment, 2 mobile workforce; the create-task screen sets 3
     * (pick-up) or 4 (delivery) while a point is entered.
     */
    public int getLayoutType() {
        return layout_type;
    }

    /**
     * Takes text; a value that is not a number throws NumberFormatException and leaves layout_type
     * unchanged.
     */
    public void setLayoutType(String layoutType) {
        this.layout_type = Integer.parseInt(layoutType);
    }

    /**
     * The {@code Constants.TransportType} code as text.
     */
    public String getTransport_type() {
        return transport_type;
    }

    public void setTransport_type(String transport_type) {
        this.transport_type = transport_type;
    }

    public String getTransport_desc() {
        return transport_desc;
    }

    public void setTransport_desc(String transport_desc) {
        this.transport_desc = transport_desc;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Whether task changes may be kept offline and synced later; a setting of the agent's account.
     */
    public boolean isCachingEnabled() {
        return is_caching_enabled;
    }
}
