// Stand-in for ENOVIA's lightweight collaboration (LWC) services: one event on an entity, with the
// entities it is an instance of, owned by and derived from.
package com.dassault_systemes.i3dx.lwc;

public class LWCEvent {
    private final String entity;
    private final String eventType;
    private final String description;
    private String instanceOf = "";
    private String owner = "";
    private String derivedFrom = "";

    public LWCEvent(String physicalId, String logicalId, String majorId, String type, boolean isInstance, String eventType, String description) {
        this.entity = describe(physicalId, logicalId, majorId, type);
        this.eventType = eventType;
        this.description = description;
    }

    private static String describe(String physicalId, String logicalId, String majorId, String type) {
        return type + "(" + physicalId + "," + logicalId + "," + majorId + ")";
    }

    public void setInstanceOf(String physicalId, String logicalId, String majorId, String type) {
        instanceOf = describe(physicalId, logicalId, majorId, type);
    }

    public void setOwner(String physicalId, String logicalId, String majorId, String type) {
        owner = describe(physicalId, logicalId, majorId, type);
    }

    public void setDerivedFrom(String physicalId, String logicalId, String majorId, String type) {
        derivedFrom = describe(physicalId, logicalId, majorId, type);
    }

    public String getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        return eventType + " " + entity + " instanceOf=" + instanceOf + " owner=" + owner + " derivedFrom=" + derivedFrom + " : " + description;
    }
}
