package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in agent ("fleet") with the vehicle details.
 */
public class FleetInfo implements Parcelable {

    private int fleet_id;
    private String name;
    private String email;
    private String phone;
    private String country_code;
    private int layout_type;
    private String transport_type;
    private String transport_desc;
    private String license;
    private String color;

    protected FleetInfo(Parcel in) {
        fleet_id = in.readInt();
        name = in.readString();
        email = in.readString();
        phone = in.readString();
        country_code = in.readString();
        layout_type = in.readInt();
        transport_type = in.readString();
        transport_desc = in.readString();
        license = in.readString();
        color = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fleet_id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(country_code);
        dest.writeInt(layout_type);
        dest.writeString(transport_type);
        dest.writeString(transport_desc);
        dest.writeString(license);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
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

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountry_code() {
        return country_code;
    }

    /**
     * 0 pick-up and delivery, 1 appointment, 2 mobile workforce; the create-task screen sets 3
     * (pick-up) or 4 (delivery) while a point is entered.
     */
    public int getLayoutType() {
        return layout_type;
    }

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
}
