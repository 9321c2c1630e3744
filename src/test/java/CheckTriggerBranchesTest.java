/*
 * Exercises the branches that let several check triggers pass where a controlled part would
 * otherwise be refused. The controlledPart helper builds a part specified by a VPLM-controlled VPM
 * reference. Four tests then add one condition each: a Configured Part under PUEECOSync, a
 * change-controlled part, unit-test mode, or a VPLMSYNC session. Each of those tests expects 0.
 * The last test checks the phantom quantity rule instead: it expects a refusal for a quantity that
 * is not a multiple of the instance count and a pass for one that is.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The branches the check triggers rest on, each shown once where it would otherwise block. */
class CheckTriggerBranchesTest {
    final Scene s = new Scene();

    /** Part P (1) with the given basics and attributes, specified by the VPLM-controlled VPM reference V (2). */
    String controlledPart(String... partBasicsAndAttributes) {
        // VPMReference is declared as derived from PLMCoreReference before the first VPMReference
        // object is created.
        s.mql("add type VPMReference derived PLMCoreReference");
        String p = s.bus("Part", "P", partBasicsAndAttributes);
        s.connect("Part Specification", p, s.bus("VPMReference", "V", "PLMReference.V_isVPLMControlled", "TRUE"));
        return p;
    }

    @Test
    void partConfiguredUnderPUEECOSyncIsSkipped() throws Exception {
        String p = controlledPart("policy", "Configured Part", "isVPMVisible", "TRUE");
        // The trigger reads its event, object and the PUEECOSync flag from these environment
        // entries.
        s.env("EVENT", "Delete", "OBJECTID", p, "PUEECOSync", "1");

        assertEquals(0, s.run("VPLMIntegVPLMControlCheckTrigger", "mxMain"));
    }

    @Test
    void changeControlledPartIsSkipped() throws Exception {
        controlledPart("Change Controlled", "TRUE");
        s.env("EVENT", "Disconnect", "OBJECTID", "1.1.1.2", "CONNECTION", "To", "RELTYPE", "Part Specification");

        assertEquals(0, s.run("VPLMIntegTransferVPLMControl", "checkControl"));
    }

    @Test
    void unitTestModeDisablesTheCheckTrigger() throws Exception {
        String p = controlledPart();
        // With JPO_UNIT_TEST_MODE_CHECK_TRIGGER set to true, connecting a CAD Model to a part that
        // already has a VPM specification returns 0.
        s.env("EVENT", "Create", "FROMOBJECTID", p, "TOOBJECTID", s.bus("CAD Model", "M"), "JPO_UNIT_TEST_MODE_CHECK_TRIGGER", "true");

        assertEquals(0, s.run("VPLMIntegPartSpecRelationshipTrigger", "checkCADModel"));
    }

    @Test
    void vplmSynchronizationSessionIsBypassed() throws Exception {
        String p = controlledPart("isVPMVisible", "TRUE");
        // Only the context's application, VPLMSYNC, lets the name change through on a visible part
        // with a controlled specification.
        s.mql("set context user creator application VPLMSYNC");

        assertEquals(0, s.run("VPLMIntegModifyAttributeCheckTrigger", "mxMain", p, "", "ChangeName"));
    }

    @Test
    void quantityUnderAPhantomMustBeAMultipleOfItsInstances() throws Exception {
        String p = controlledPart("isVPMVisible", "TRUE");
        // V is made uncontrolled and given Phantom usage, so the quantity rule, not VPLM control,
        // decides the outcome.
        s.mql("modify bus 1.1.1.2 PLMReference.V_isVPLMControlled FALSE PLMEntity.V_usage Phantom");
        String child = s.bus("VPMReference", "VC");
        String ebom = s.connect("EBOM", p, s.bus("Part", "C"), "isVPMVisible", "TRUE");
        // The EBOM is projected on one VPMInstance from V to VC, and the next line adds a second
        // identical instance; the message reports the phantom multiplier as 2.
        s.connect("VPLMInteg-VPLMProjection", ebom, s.connect("VPMInstance", "1.1.1.2", child));
        s.connect("VPMInstance", "1.1.1.2", child);
        s.env("EVENT", "ModifyAttribute", "RELID", ebom, "FROMOBJECTID", p, "ATTRNAME", "Quantity", "NEWATTRVALUE", "3");

        assertEquals(1, s.run("VPLMIntegEBOMAttrModifCheckTrigger", "verifyAttributeModification"));
        // Quantity 3 leaves remainder 1 when divided by 2, so the trigger returns 1 and the
        // message names the child C A.
        assertEquals("Error: The quantity under C A must be a multiple of the phantom multiplier 2.", s.messages().get(0));
        // Only NEWATTRVALUE changes and the other entries stay; 4 divided by 2 leaves 0, so the
        // change passes.
        s.env("NEWATTRVALUE", "4");
        assertEquals(0, s.run("VPLMIntegEBOMAttrModifCheckTrigger", "verifyAttributeModification"));
    }
}
