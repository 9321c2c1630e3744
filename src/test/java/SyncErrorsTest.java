/*
 * Asserts how the synchronization, visibility, vector ownership and release programs refuse bad
 * input: a wrong argument count, an id without a dot, ids naming nothing, a report file outside
 * its folder, an unknown direction and an unmapped reference. Most checks read only the message of
 * the thrown exception through message(); some also assert that no transaction is left active or
 * that nothing was connected, so a refusal must leave the server as it was.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.apps.domain.util.MapList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The mistakes the synchronization entry points refuse; ids that name nothing (isVPMVisible update, vector ownership, revise and sync). */
class SyncErrorsTest {
    final Scene s = new Scene();
    final String part;

    /**
     * JUnit builds a new instance per test, so every test starts on a fresh Scene with
     * VPMReference declared and one Part P1.
     */
    SyncErrorsTest() {
        s.mql("add type VPMReference derived PLMCoreReference");
        part = s.bus("Part", "P1");
    }

    String message(Executable call) {
        // assertThrows fails the test if the call does not throw; otherwise the exception's
        // message is handed back for matching.
        return assertThrows(Exception.class, call).getMessage();
    }

    @Test
    void syncWithMatrixRefusesAWrongArgumentCount() {
        // Only an id and a role are given, with no settings string, and the refusal message must
        // match exactly.
        assertEquals("Invalid JPO arguments.", message(() -> s.run("VPLMIntegSyncWithMatrix", "execute", "1.1.1.1", "role")));
    }

    @Test
    void syncWithMatrixRefusesAnIdWithoutDot() {
        // R1 has no dot, so it is not accepted as an object id; the refusal mentions business
        // object id and no transaction may stay active afterwards.
        assertTrue(message(() -> s.run("VPLMIntegSyncWithMatrix", "execute", "R1", "role", "SYNC_DEPTH=1")).contains("business object id"));
        assertFalse(s.ctx.isTransactionActive());
    }

    @Test
    void syncWithVplmReportsAnUnknownRoot() throws Exception {
        // An unknown ROOTID in the packed map is reported in the result map, with status "false"
        // and the id in the message, instead of by an exception.
        Map<?, ?> r = (Map<?, ?>) s.runPacked("VPLMIntegSyncWithVPLM", "execute", Map.of("ROOTID", "1.1.1.99"));
        assertEquals("false", r.get("OPERATION_STATUS"));
        assertEquals("Unknown root object: 1.1.1.99", r.get("ERROR_MESSAGE"));
    }

    @Test
    void odtReportRefusesAFileOutsideTheOdtFolder() {
        assertEquals("Invalid report file name: ../outside.xml",
                message(() -> VPLMIntegSyncWithVPLM_mxJPO.executeFromODT(s.ctx, part, "1", "ctx", "No", "../outside.xml", "false")));
    }

    @Test
    void apiFromOdtRefusesAnUnknownDirection() {
        // The direction is neither WebToVPM nor VPMToWeb, so the call throws VPLMIntegException,
        // and the part must get no Part Specification from it.
        assertThrows(VPLMIntegException.class, () -> VPLMIntegSyncWithVPLM_mxJPO.executeAPIFromODT(s.ctx, part, "1", "ctx", "No", "Sideways"));
        assertEquals("", s.get(part, "from[Part Specification].to.id"));
    }

    @Test
    void idsThatNameNothingAreRefusedWithTheId() throws Exception {
        assertTrue(message(() -> s.runPacked("VPLMIntegUpdateIsVPMVisible", "updateIsVPMVisible", Map.of("paramMap", Map.of("relId", "1.1.1.98", "New Value", "FALSE")))).endsWith("1.1.1.98"));
        MapList rows = new MapList();
        rows.add(Map.of("id[connection]", "1.1.1.98"));
        assertEquals(List.of(""), s.runPacked("VPLMIntegUpdateIsVPMVisible", "getIsVPMVisible", Map.of("objectList", rows)));
        // The part is linked by AssemblyPart Specification, and the ownership program then fails
        // with a message starting "no such object".
        s.connect("AssemblyPart Specification", part, s.bus("AssemblyPartSpecReference", "APS"));
        assertTrue(message(() -> s.run("VPLMIntegModifyAssemblyPartSpecVectorOwnership", "modifyAssemblyPartSpecVectorOwnership", part)).startsWith("no such object"));
        // Formatting 99 as %032X gives thirty zeros then 63, a 32-character physical id that names
        // nothing; it is wrapped as PLMIDv2(id,VPMReference) and the refusal must end with it.
        String physicalId = String.format("%032X", 99);
        assertTrue(message(() -> new VPLMIntegReviseAndSyncForECORelease_mxJPO().executeFromODT(s.ctx, "PLMIDv2(" + physicalId + ",VPMReference)")).endsWith(physicalId));
        assertFalse(s.ctx.isTransactionActive());
    }

    @Test
    void designReleaseOfAnUnmappedReferenceGivesANotice() throws Exception {
        // The Design policy maps the symbolic state_Release to RELEASED, the state the release
        // call below moves into.
        s.mql("add policy Design property state_Release value RELEASED");
        s.env("AUTOMATIC_COLLABORATION_ON_DESIGN_RELEASE", "true");
        String ref = s.bus("Drawing", "D1", "policy", "Design", "SynchroEBOMExt.V_InEBOMUser", "TRUE");
        s.connect("Part Specification", part, ref);
        // The released object is a Drawing in EBOM use linked to the part, and the call returns 1
        // with an error notice rather than synchronizing it.
        assertEquals(1, s.run("VPLMIntegCollaborateObjectOnRelease", "collaborateOnDesignRelease", ref, "IN_WORK", "RELEASED"));
        assertEquals("[Notice: ERROR: Drawing D1 A is not mapped for synchronization to Matrix]", s.messages().toString());
    }
}
