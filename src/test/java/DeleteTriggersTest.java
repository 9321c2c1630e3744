/*
 * Checks the two delete triggers that act on the far side of a Part Specification. If the far
 * object still has another Part Specification, that connection gets VPLMInteg-MarkedForUpdate set
 * to TRUE and the object is kept. If it has no other link, the object is deleted. The first test
 * runs under the VPLM application from the part side, and the second runs outside it from the
 * reference side.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The delete triggers that mark the other side for update or delete it. */
class DeleteTriggersTest {
    final Scene s = new Scene();

    /**
     * Reads the mark attribute of one connection as text; "TRUE" means it was marked.
     */
    String marked(String connection) {
        return s.mql("print connection $1 select attribute[VPLMInteg-MarkedForUpdate] dump", connection);
    }

    @Test
    void unlinkingAPartFromAControlledReferenceInVPLMMarksItsLinksOrDeletesIt() throws Exception {
        s.mql("add type VPMReference derived PLMCoreReference");
        // The first trigger runs with VPLM as the context application.
        s.mql("set context user creator application VPLM");
        String linked = s.bus("Part", "Linked");
        // Linked is given another Part Specification, from Other, so it must survive and that
        // connection must be marked.
        String link = s.connect("Part Specification", s.bus("Part", "Other"), linked);
        String alone = s.bus("Part", "Alone");
        String ref = s.bus("VPMReference", "Ref", "PLMReference.V_isVPLMControlled", "TRUE");

        s.env("RELTYPE", "Part Specification", "FROMOBJECTID", linked, "TOOBJECTID", ref);
        s.run("VPLMIntegDeleteMatrixBOTrigger", "mxMain");
        // Only FROMOBJECTID changes; RELTYPE and TOOBJECTID keep the values set above.
        s.env("FROMOBJECTID", alone);
        s.run("VPLMIntegDeleteMatrixBOTrigger", "mxMain");

        assertEquals("TRUE", marked(link));
        // Linked is still on the server, while Alone, which had no other link, is gone.
        assertNotNull(s.ctx.getServer().find(linked));
        assertNull(s.ctx.getServer().find(alone));
    }

    @Test
    void deletingOutsideVPLMMarksTheReferenceLinksOrDeletesTheReference() throws Exception {
        s.mql("add type VPMReference derived PLMCoreReference");
        String part = s.bus("Part", "P");
        String ref = s.bus("VPMReference", "Ref");
        String spec = s.connect("Part Specification", part, ref);
        String lone = s.bus("VPMReference", "Lone");

        s.env("RELTYPE", "Part Specification", "OBJECTID", part);
        s.run("VPLMIntegDeleteVPLMReference", "mxMain");
        s.env("OBJECTID", lone);
        s.run("VPLMIntegDeleteVPLMReference", "mxMain");

        assertEquals("TRUE", marked(spec));
        assertNotNull(s.ctx.getServer().find(ref));
        assertNull(s.ctx.getServer().find(lone));
        // A Part with no specification gives the trigger nothing to act on, and it must not leave
        // a transaction open.
        s.env("OBJECTID", s.bus("Part", "Unmapped"));
        s.run("VPLMIntegDeleteVPLMReference", "mxMain");
        assertFalse(s.ctx.isTransactionActive());
    }
}
