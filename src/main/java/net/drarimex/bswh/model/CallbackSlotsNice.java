package net.drarimex.bswh.model;

/**
 * One free callback slot as getSlotsNice lists it; the dates are UTC, "yyyy-MM-dd'T'HH:mm:ss".
 */
public class CallbackSlotsNice {
    private int slotId;
    private String startDate;
    private String endDate;

    public int getSlotId() {
        return slotId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
