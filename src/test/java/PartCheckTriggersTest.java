/*
 * Tests check triggers on parts and their Part Specification. The cases covered are renaming,
 * description edits, isVPMVisible edits, connecting a CAD Model, removing the VPLM image file,
 * delete and revise, and disconnecting the specification. The part helper builds a visible part P
 * specified by a VPM reference V, and V's attributes set its control or release state. The modify
 * helper calls the modify-attribute trigger with object id, attribute and event. A refusal appears
 * either as a return of 1 with an "Error: " message or as a thrown MatrixException.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

/** The check triggers on parts and their specification. */
class PartCheckTriggersTest {
    final Scene s = new Scene();

    /** Visible part P (1) specified by the VPM reference V (2) with the given attributes. */
    String part(String... refAttributes) {
        s.mql("add type VPMReference derived PLMCoreReference");
        String p = s.bus("Part", "P", "isVPMVisible", "TRUE");
        s.connect("Part Specification", p, s.bus("VPMReference", "V", refAttributes));
        return p;
    }

    Object modify(String id, String attr, String event) throws Exception {
        // The trigger takes its arguments positionally: object id, attribute name, event name.
        return s.run("VPLMIntegModifyAttributeCheckTrigger", "mxMain", id, attr, event);
    }

    @Test
    void nameOfAPartWithAVPLMControlledSpecificationCannotBeChanged() throws Exception {
        String p = part("PLMReference.V_isVPLMControlled", "TRUE");

        // An empty object id also returns 1, before the real part is tried.
        assertEquals(1, modify("", "", "ChangeName"));
        assertEquals(1, modify(p, "", "ChangeName"));
        assertEquals("Error: The attribute Name cannot be modified: it is under VPLM control.", s.messages().get(0));
        // Under VPLM control only the name is refused; a ModifyAttribute on Weight returns 0.
        assertEquals(0, modify(p, "Weight", "ModifyAttribute"));
    }

    @Test
    void descriptionOfAPartWithAReleasedSpecificationCannotBeChanged() throws Exception {
        // V is not controlled, but its current state RELEASED alone blocks description edits.
        String p = part("PLMReference.V_isVPLMControlled", "FALSE", "current", "RELEASED");

        assertEquals(1, modify(p, "", "ModifyDescription"));
        assertEquals("Error: The attribute Description cannot be modified: the VPM specification is released.", s.messages().get(0));
        s.mql("modify bus 1.1.1.2 current IN_WORK");
        assertEquals(0, modify(p, "", "ModifyDescription"));
    }

    @Test
    void isVPMVisibleIsEditedOnlyOnAFirstRevisionWithoutSpecification() throws Exception {
        String p = s.bus("Part", "P");

        // A first revision with no specification may change isVPMVisible; after revise bus, the
        // same edit on P returns 1.
        assertEquals(0, modify(p, "isVPMVisible", "ModifyAttribute"));
        s.mql("revise bus $1", p);
        assertEquals(1, modify(p, "isVPMVisible", "ModifyAttribute"));
        assertTrue(s.messages().get(0).contains("'isVPMVisible' can only be edited on the first revision"), s.messages().toString());
    }

    @Test
    void cadModelCannotBeConnectedToAPartWithAVPMSpecification() throws Exception {
        String jpo = "VPLMIntegPartSpecRelationshipTrigger";
        s.env("EVENT", "Create");
        // With no FROMOBJECTID or TOOBJECTID set yet, checkCADModel returns 1.
        assertEquals(1, s.run(jpo, "checkCADModel"));

        s.env("FROMOBJECTID", part(), "TOOBJECTID", s.bus("CAD Model", "M"));
        // Once P has a VPM specification, the refusal is thrown, and the message names the CAD
        // Model and the part as type, name and A.
        MatrixException e = assertThrows(MatrixException.class, () -> s.run(jpo, "checkCADModel"));
        assertEquals("The CAD Model CAD Model M A cannot be connected to Part P A: the part already has a VPM specification.", e.getMessage());
        // Q has no VPM specification, so connecting M to it passes.
        s.env("FROMOBJECTID", s.bus("Part", "Q"));
        assertEquals(0, s.run(jpo, "checkCADModel"));
    }

    @Test
    void removingTheVPLMImageFileIsBlocked() throws Exception {
        String p = s.bus("Part", "P");
        s.connect("Image Holder", p, s.bus("Image Holder", "H", "VPLM Image", "P_A.jpg"));
        String jpo = "VPLMIntegRemoveFileCheckTrigger";

        // With only the object and path as arguments, the trigger throws as well; the checked
        // message below comes from the call with "generic" as third argument.
        assertThrows(MatrixException.class, () -> s.run(jpo, "mxMain", p, "/images/P_A.jpg"));
        MatrixException e = assertThrows(MatrixException.class, () -> s.run(jpo, "mxMain", p, "/images/P_A.jpg", "generic"));
        // The message names the file without its directory.
        assertEquals("Disconnect not allowed: P_A.jpg is under VPLM control.", e.getMessage());
        // A file whose name differs from the holder's VPLM Image value may be removed.
        assertEquals(0, s.run(jpo, "mxMain", p, "/images/other.jpg", "generic"));
    }

    @Test
    void deletingOrRevisingAVPMControlledPartIsBlocked() throws Exception {
        String p = part("PLMReference.V_isVPLMControlled", "TRUE");
        String jpo = "VPLMIntegVPLMControlCheckTrigger";
        s.env("EVENT", "Delete");

        // With no OBJECTID set, Delete returns 1; once P is set, the refusal is thrown instead.
        assertEquals(1, s.run(jpo, "mxMain"));
        s.env("OBJECTID", p);
        MatrixException e = assertThrows(MatrixException.class, () -> s.run(jpo, "mxMain"));
        assertEquals("Delete not allowed: Part P A is under VPLM control.", e.getMessage());
        // A Revision event on the controlled part is refused the same way.
        s.env("EVENT", "Revision");
        assertThrows(MatrixException.class, () -> s.run(jpo, "mxMain"));
        // Clearing V's control flag lets the Revision event pass.
        s.mql("modify bus 1.1.1.2 PLMReference.V_isVPLMControlled FALSE");
        assertEquals(0, s.run(jpo, "mxMain"));
    }

    @Test
    void disconnectingTheSpecificationOfAVPMControlledPartIsBlocked() throws Exception {
        part("PLMReference.V_isVPLMControlled", "TRUE");
        String jpo = "VPLMIntegTransferVPLMControl";
        s.env("EVENT", "Disconnect", "CONNECTION", "To", "RELTYPE", "Part Specification");

        // Without OBJECTID, checkControl returns 1.
        assertEquals(1, s.run(jpo, "checkControl"));
        s.env("OBJECTID", "1.1.1.2");
        MatrixException e = assertThrows(MatrixException.class, () -> s.run(jpo, "checkControl"));
        assertEquals("Disconnect not allowed: Part P A is under VPLM control.", e.getMessage());
        // Disconnecting a relationship of another type passes.
        s.env("RELTYPE", "Reference Document");
        assertEquals(0, s.run(jpo, "checkControl"));
    }
}
