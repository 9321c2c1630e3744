/*
 * Tests one EBOM check trigger JPO through its entry points mxMain, verifyAttributeModification,
 * setVPMVisible, setIsVPMVisible and checkProductType. The ebom helper builds a visible parent P
 * and child C, each specified by its own VPM reference, and an EBOM projected on the VPMInstance
 * between those references. It also sets RELID, FROMOBJECTID and TOOBJECTID. Each test then sets
 * EVENT and attribute entries and changes one input at a time. Depending on entry point and case,
 * a refusal appears either as a return of 1 with an "Error: " message or as a thrown
 * MatrixException.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

/** The EBOM check triggers. */
class EBOMCheckTriggerTest {
    final Scene s = new Scene();
    /**
     * Every test here runs this one JPO, only the method name changes.
     */
    final String jpo = "VPLMIntegEBOMAttrModifCheckTrigger";

    /** Visible part P (1) mapped to V (3) with the given attributes, EBOM (7) to C (2, mapped to VC, 4) projected on V's instance (8). */
    String ebom(String... refAttributes) {
        s.mql("add type VPMReference derived PLMCoreReference");
        String p = s.bus("Part", "P", "isVPMVisible", "TRUE");
        String c = s.bus("Part", "C", "isVPMVisible", "TRUE");
        String v = s.bus("VPMReference", "V", refAttributes);
        String vc = s.bus("VPMReference", "VC");
        s.connect("Part Specification", p, v);
        s.connect("Part Specification", c, vc);
        String ebom = s.connect("EBOM", p, c, "isVPMVisible", "TRUE");
        // The projection joins the EBOM connection to the VPMInstance connection, linking the part
        // structure and the reference structure relation to relation.
        s.connect("VPLMInteg-VPLMProjection", ebom, s.connect("VPMInstance", v, vc));
        s.env("RELID", ebom, "FROMOBJECTID", p, "TOOBJECTID", c);
        return ebom;
    }

    @Test
    void disconnectUnderAVPMControlledPartIsBlocked() throws Exception {
        ebom("PLMReference.V_isVPLMControlled", "TRUE");
        s.env("EVENT", "Disconnect");

        // Under a VPLM-controlled parent, mxMain refuses Disconnect by throwing, but a
        // ModifyAttribute event passes with 0.
        MatrixException e = assertThrows(MatrixException.class, () -> s.run(jpo, "mxMain"));
        assertTrue(e.getMessage().endsWith("Part P A is under VPLM control."), e.getMessage());
        s.env("EVENT", "ModifyAttribute");
        assertEquals(0, s.run(jpo, "mxMain"));
    }

    @Test
    void changesUnderAProductReservedByAnotherUserAreBlockedWhenAccessIsEnforced() throws Exception {
        ebom();
        s.mql("set context user other");
        s.mql("modify bus 1.1.1.3 reserve");
        s.mql("set context user creator");
        s.env("EVENT", "Disconnect");

        // Without ENFORCE_CHECK_ACCESS_RULES_ON_MAPPED_OBJECT, the reservation is not checked and
        // Disconnect passes.
        assertEquals(0, s.run(jpo, "mxMain"));
        s.env("ENFORCE_CHECK_ACCESS_RULES_ON_MAPPED_OBJECT", "1");
        MatrixException e = assertThrows(MatrixException.class, () -> s.run(jpo, "mxMain"));
        assertTrue(e.getMessage().contains("Access denied on the mapped product VPMReference V A"), e.getMessage());
        // A mapped attribute of the projected, visible EBOM.
        s.env("EVENT", "ModifyAttribute", "ATTRNAME", "Find Number", "NEWATTRVALUE", "20");
        // verifyAttributeModification also throws on the access rule rather than returning 1.
        e = assertThrows(MatrixException.class, () -> s.run(jpo, "verifyAttributeModification"));
        assertTrue(e.getMessage().contains("Access denied on the mapped product VPMReference V A"), e.getMessage());
        // With the flag at 0, the same attribute change passes again.
        s.env("ENFORCE_CHECK_ACCESS_RULES_ON_MAPPED_OBJECT", "0");
        assertEquals(0, s.run(jpo, "verifyAttributeModification"));
    }

    @Test
    void mappedAttributeOfAControlledEbomCannotBeModified() throws Exception {
        ebom("PLMReference.V_isVPLMControlled", "TRUE");
        s.env("EVENT", "ModifyAttribute", "ATTRNAME", "Find Number", "NEWATTRVALUE", "20");

        // Find Number counts as a mapped attribute, so changing it under a controlled V returns 1.
        assertEquals(1, s.run(jpo, "verifyAttributeModification"));
        assertEquals("Error: Modify attribute not allowed: P A is under VPLM control.", s.messages().get(0));
        // Each following step changes one input and passes: Usage instead of Find Number, a
        // Disconnect event, then V no longer controlled.
        s.env("ATTRNAME", "Usage");
        assertEquals(0, s.run(jpo, "verifyAttributeModification"));
        s.env("ATTRNAME", "Find Number", "EVENT", "Disconnect");
        assertEquals(0, s.run(jpo, "verifyAttributeModification"));
        s.env("EVENT", "ModifyAttribute");
        s.mql("modify bus 1.1.1.3 PLMReference.V_isVPLMControlled FALSE");
        assertEquals(0, s.run(jpo, "verifyAttributeModification"));
    }

    @Test
    void isVPMVisibleUnderACadControlledPartCannotBeModified() throws Exception {
        ebom();
        s.env("EVENT", "ModifyAttribute", "ATTRNAME", "isVPMVisible", "NEWATTRVALUE", "FALSE");

        // Without a CAD Model, isVPMVisible on the EBOM may be set to FALSE.
        assertEquals(0, s.run(jpo, "verifyAttributeModification"));
        s.connect("Part Specification", "1.1.1.1", s.bus("CAD Model", "M"));
        assertEquals(1, s.run(jpo, "verifyAttributeModification"));
        assertTrue(s.messages().get(0).startsWith("Error: "), s.messages().toString());
    }

    @Test
    void ebomOfAControlledPartIsHiddenFromVPMUnlessACloneOriginalSharesTheSpecification() throws Exception {
        String ebom = ebom("PLMReference.V_isVPLMControlled", "TRUE");
        String original = s.bus("Part", "O");
        s.connect("Part Specification", original, "1.1.1.3");
        String derived = s.connect("Derived", original, "1.1.1.1");

        // setVPMVisible writes the EBOM's isVPMVisible: TRUE while the Derived link exists, FALSE
        // once it is deleted.
        assertEquals(0, s.run(jpo, "setVPMVisible"));
        assertEquals("TRUE", s.get(ebom, "attribute[isVPMVisible]"));
        s.mql("delete connection $1", derived);
        assertEquals(0, s.run(jpo, "setVPMVisible"));
        assertEquals("FALSE", s.get(ebom, "attribute[isVPMVisible]"));
        // The setIsVPMVisible entry point also returns 0 in this state.
        assertEquals(0, s.run(jpo, "setIsVPMVisible"));
    }

    @Test
    void ebomChangeUnderAPartMappedToA3DPartIsBlocked() throws Exception {
        ebom("PLMEntity.V_usage", "3DPart");
        s.env("EVENT", "Create");

        // V_usage 3DPart on V refuses the EBOM Create with 1; the next steps show that Phantom
        // usage passes.
        assertEquals(1, s.run(jpo, "checkProductType"));
        assertEquals("Error: Create not allowed on the EBOM of P A: the part is mapped to a 3DPart.", s.messages().get(0));
        s.mql("modify bus 1.1.1.3 PLMEntity.V_usage Phantom");
        assertEquals(0, s.run(jpo, "checkProductType"));
    }

    @Test
    void hybridSynchronizationIsBlocked() throws Exception {
        ebom();
        // P gets a CAD Model beside V, while C stays VPM-synchronized, so creating this EBOM is
        // refused as a hybrid structure.
        s.connect("Part Specification", "1.1.1.1", s.bus("CAD Model", "M"));
        s.env("EVENT", "Create");

        assertEquals(1, s.run(jpo, "checkProductType"));
        assertTrue(s.messages().get(0).startsWith("Error: Create refused: Part C A is synchronized"), s.messages().toString());
        // A child D with no specification passes.
        s.env("TOOBJECTID", s.bus("Part", "D"));
        assertEquals(0, s.run(jpo, "checkProductType"));
        // With an empty FROMOBJECTID the check returns 0 even for child C.
        s.env("FROMOBJECTID", "", "TOOBJECTID", "1.1.1.2");
        assertEquals(0, s.run(jpo, "checkProductType"));
    }
}
