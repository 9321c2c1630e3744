// Stand-in for ENOVIA: the application framework's schema names.
package com.matrixone.apps.domain;

public interface DomainConstants {
    String TYPE_PART = "Part";
    String TYPE_CAD_MODEL = "CAD Model";
    String RELATIONSHIP_PART_SPECIFICATION = "Part Specification";
    String RELATIONSHIP_EBOM = "EBOM";
    String ATTRIBUTE_QUANTITY = "Quantity";
}
