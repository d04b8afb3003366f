package net.drarimex.bswh.model;

import java.io.Serializable;

/**
 * One contact-centre service. opening_time and closing_time are "HH:mm" at the location,
 * opening_days lists ISO weekdays ("1,2,3,4,5"), Select_Location is URL-encoded and showOrder is a
 * number as text. root + path is the address of the service's calls. Ordered by showOrder, which
 * must then be numeric.
 */
public class ServiceDefinition implements Serializable, Comparable<ServiceDefinition> {
    private String displayName, opening_time, closing_time, opening_days, fallbackId, serviceDefinitionID, serviceType;
    private String Select_Location, R_Language, showOrder, root, path, GMS_Resource_Group, ObjectId_trafficlight, GVP_ROUTINGPREFIX;
    /**
     * Set while this entry stands in as an open fallback; see ServicesTable.
     */
    private boolean fallback;

    public String getClosing_time() {
        return closing_time;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFallbackId() {
        return fallbackId;
    }

    public String getGMS_Resource_Group() {
        return GMS_Resource_Group;
    }

    public String getGVP_ROUTINGPREFIX() {
        return GVP_ROUTINGPREFIX;
    }

    public String getObjectId_trafficlight() {
        return ObjectId_trafficlight;
    }

    public String getOpening_days() {
        return opening_days;
    }

    public String getOpening_time() {
        return opening_time;
    }

    public String getPath() {
        return path;
    }

    public String getR_Language() {
        return R_Language;
    }

    public String getRoot() {
        return root;
    }

    public String getSelect_Location() {
        return Select_Location;
    }

    public String getServiceDefinitionID() {
        return serviceDefinitionID;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getShowOrder() {
        return showOrder;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    @Override
    public int compareTo(ServiceDefinition other) {
        return Integer.compare(Integer.parseInt(showOrder.trim()), Integer.parseInt(other.showOrder.trim()));
    }
}
