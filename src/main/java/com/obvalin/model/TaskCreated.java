/*
 * Mutable holder for one task point on the create-task screen, filled field by field through
 * setters. The only derived value is the task type, which is computed from a stored layout number.
 */
package com.obvalin.model;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.Constants;

/**
 * A task point entered on the create-task screen, before it is sent.
 */
public class TaskCreated {

    private String address;
    private String name;
    /**
     * The map position of the point as a Google Maps LatLng, kept separately from the address
     * text.
     */
    private LatLng latlng;
    private String phone;
    private String template_name;
    private String description;
    private String orderId;
    /**
     * Stored raw. It is read only through getTaskType and set through setTaskType.
     */
    private int layoutType;
    /**
     * Kept as display text and never parsed in this class.
     */
    private String date;
    private String endDate;
    private String email;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLatlng() {
        return latlng;
    }

    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The type from the screen's layout type: 1 appointment, 2 mobile workforce, 3 pick-up, 4
     * delivery.
     */
    public Constants.TaskType getTaskType() {
        // This numbering differs from Task.taskTypeOf, where 0 means pick-up and 3 means
        // appointment, so compare the TaskType values and never the raw numbers across the two.
        // The default covers 4 and every other value, so an unset layout type of 0 also gives
        // DELIVERY.
        switch (layoutType) {
            case 1:
                return Constants.TaskType.APPOINTMENT;
            case 2:
                return Constants.TaskType.MOBILE_WORKFORCE;
            case 3:
                return Constants.TaskType.PICK_UP;
            default:
                return Constants.TaskType.DELIVERY;
        }
    }

    /**
     * @param layoutType the screen's layout type, see {@link #getTaskType()}
     */
    public void setTaskType(int layoutType) {
        // Any int is accepted without a check. Unknown numbers read back as DELIVERY.
        this.layoutType = layoutType;
    }

    /**
     * Start as shown, "dd MMM, yyyy, hh:mm aa".
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * End as shown, "dd MMM, yyyy, hh:mm aa".
     */
    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
