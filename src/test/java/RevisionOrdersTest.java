/*
 * Checks the two revision-order trigger methods of one JPO against a Part linked by Part
 * Specification to a VPMReference, asserting the 0 or 1 each call returns and the notice left in
 * the context messages. Both tests first run the check with its environment flag unset and get 0,
 * then set the flag and get the blocking result, so that flag is what turns each check on.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Revision orders of a part and its mapped VPM reference. */
class RevisionOrdersTest {
    final Scene s = new Scene();
    final String jpo = "VPLMIntegCheckForRevisionOrdersAlignment";

    @Test
    void promotingAPartOutOfStepWithItsProductIsBlocked() throws Exception {
        String partA = s.bus("Part", "P");
        String product = s.bus("VPMReference", "V");
        s.connect("Part Specification", partA, product);
        // revise bus returns the id of the new revision, so partB is revision B of P while the
        // product still has only revision A.
        String partB = s.mql("revise bus $1", partA);

        assertEquals(0, s.run(jpo, "checkForRevisionOrdersAlignment", partB));
        s.env("REVISION_ORDERS_CHECK_BEFORE_PROMOTE", "1");
        assertEquals(1, s.run(jpo, "checkForRevisionOrdersAlignment", partB));
        assertTrue(s.messages().get(0).startsWith("Notice: The revision order of Part P B"), s.messages().toString());
        // Revision A still lines up with the product's single revision A, so the check returns 0
        // even with the flag set.
        assertEquals(0, s.run(jpo, "checkForRevisionOrdersAlignment", partA));
    }

    @Test
    void revisingWhenTheMappedNextRevisionHasTheOrderIsBlocked() throws Exception {
        String partA = s.bus("Part", "P", "Change Controlled", "TRUE", "isVPMVisible", "TRUE");
        String refA = s.bus("VPMReference", "V", "Change Controlled", "TRUE", "SynchroEBOMExt.V_InEBOMUser", "TRUE");
        s.connect("Part Specification", partA, refA);
        String partB = s.mql("revise bus $1", partA);
        // Both sides now have a next revision B, which is what the two block methods look for from
        // either end.
        String refB = s.mql("revise bus $1", refA);

        assertEquals(0, s.run(jpo, "blockIfExistingProductRevision", partA, partB));
        s.env("UNIFIED_CHANGE_COLLABORATION", "1");
        assertEquals(1, s.run(jpo, "blockIfExistingProductRevision", partA, partB));
        assertTrue(s.messages().get(0).startsWith("Notice: Part P A cannot be revised: the next revision VPMReference V B"), s.messages().toString());
        assertEquals(1, s.run(jpo, "blockIfExistingPartRevision", refA, refB));
        assertTrue(s.messages().get(1).startsWith("Notice: VPMReference V A cannot be revised: the next revision Part P B"), s.messages().toString());
        // With the same id given as old and new revision, the method returns 0 even while
        // UNIFIED_CHANGE_COLLABORATION is set.
        assertEquals(0, s.run(jpo, "blockIfExistingProductRevision", partA, partA));
    }
}
