/*
 * Drives both synchronization directions end to end: VPMReference to Part through
 * VPLMIntegSyncWithMatrix, Part to VPMReference through VPLMIntegSyncWithVPLM, both ways through
 * executeAPIFromODT, and on design release and ECO release. Several tests run a first
 * synchronization that must create the counterpart and link it by Part Specification, then change
 * a value and run again to see that same counterpart updated. partOf and refOf follow the Part
 * Specification link, which is how the tests find what a run created.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The synchronization entry points and VPLMIntegBOMVPLMSynchronize: Part <-> VPMReference synchronization. */
class SyncJobsTest {
    final Scene s = new Scene();

    SyncJobsTest() {
        // Each test starts with VPMReference declared as derived from PLMCoreReference and with
        // Part declared, so either side can be created by name.
        s.mql("add type VPMReference derived PLMCoreReference");
        s.mql("add type Part");
    }

    String partOf(String ref) {
        // Gives an empty string when no Part Specification points at ref.
        return s.get(ref, "to[Part Specification].from.id");
    }

    String refOf(String part) {
        return s.get(part, "from[Part Specification].to.id");
    }

    String print(String id, String selects) {
        // The selects are spliced in unquoted, so several space-separated selects come back
        // comma-separated in dump form, for example "Part,R1,A,first,TRUE".
        return s.mql("print bus $1 select " + selects + " dump", id);
    }

    @Test
    void syncWithMatrixCreatesThenUpdatesThePart() throws Exception {
        String ref = s.bus("VPMReference", "R1", "PLMEntity.V_description", "first");
        // Arguments are the reference id, a role and a settings string of NAME=VALUE pairs joined
        // by &.
        s.run("VPLMIntegSyncWithMatrix", "mxMain", ref, "role", "SYNC_DEPTH=1&SYNC_AND_TRANSFER=Yes");
        String part = partOf(ref);
        // The reference's V_description lands in the new part's description, and the part reads
        // isVPMVisible TRUE.
        assertEquals("Part,R1,A,first,TRUE", print(part, "type name revision description attribute[isVPMVisible]"));
        assertEquals("TRUE", s.get(ref, "attribute[PLMReference.V_isVPLMControlled]"));

        s.mql("modify bus $1 PLMEntity.V_description second", ref);
        // The second run uses executeFromODT with only the id and the settings; it must update the
        // part found through Part Specification, not make another one.
        s.run("VPLMIntegSyncWithMatrix", "executeFromODT", ref, "SYNC_DEPTH=1");
        assertEquals(part, partOf(ref));
        assertEquals("second", s.get(part, "description"));
    }

    @Test
    void syncWithMatrixRunsTheEngineForTheApiMapAndCloneContext() throws Exception {
        String api = s.bus("VPMReference", "R1");
        // VPLM_API=true in the packed map goes to the API path; status comes back as the string
        // "true", not a Boolean.
        Map<?, ?> r = (Map<?, ?>) s.runPacked("VPLMIntegSyncWithMatrix", "execute", Map.of("ROOTID", api, "VPLM_API", "true"));
        assertEquals("true", r.get("OPERATION_STATUS"));
        assertEquals("R1", s.get(partOf(api), "name"));

        String clone = s.bus("VPMReference", "R2");
        // With CLONE_CONTEXT_FOR_WRITE set, the outcome is reported through Report_Message, whose
        // list text is compared whole.
        s.env("CLONE_CONTEXT_FOR_WRITE", "true");
        r = (Map<?, ?>) s.runPacked("VPLMIntegSyncWithMatrix", "execute", Map.of("ROOTID", clone));
        assertEquals("[Created Part R2 A for VPMReference R2 A]", r.get("Report_Message").toString());
    }

    @Test
    void syncWithVplmCreatesTheReferenceThenUpdatesIt() throws Exception {
        String part = s.bus("Part", "P1", "description", "first");
        // Part to reference: the part's description becomes the reference's V_description, and
        // both sides are flagged, as the asserts below show.
        Map<?, ?> r = (Map<?, ?>) s.runPacked("VPLMIntegSyncWithVPLM", "execute", Map.of("ROOTID", part, "SYNC_AND_TRANSFER", "Yes"));
        assertEquals("true", r.get("OPERATION_STATUS"));
        String ref = refOf(part);
        assertEquals("VPMReference,P1,A,first,TRUE", print(ref, "type name revision attribute[PLMEntity.V_description] attribute[PLMReference.V_isVPLMControlled]"));
        assertEquals("TRUE", s.get(part, "attribute[isVPMVisible]"));

        s.mql("modify bus $1 description second", part);
        // This executeFromODT form takes the root as a ROOTID=id string plus settings, unlike the
        // Matrix side, which takes the bare id.
        s.run("VPLMIntegSyncWithVPLM", "executeFromODT", "ROOTID=" + part, "SYNC_DEPTH=1");
        assertEquals("second", s.get(ref, "attribute[PLMEntity.V_description]"));
        s.mql("modify bus $1 description third", part);
        // The static overload is called directly with the live context; a third edit shows it
        // still updates the same reference, confirmed by refOf below.
        VPLMIntegSyncWithVPLM_mxJPO.executeFromODT(s.ctx, part, "1", "ctx", "No");
        assertEquals("third", s.get(ref, "attribute[PLMEntity.V_description]"));
        assertEquals(ref, refOf(part));
    }

    String odtReport(String file, String detailed) throws Exception {
        // The report goes under the folder named by the ADL_ODT_TMP environment variable, so that
        // variable must be set; the folder is created first, and the file argument is a name
        // relative to it.
        Files.createDirectories(Path.of(System.getenv("ADL_ODT_TMP")));
        // This overload adds the report file name and the detailed flag after the usual id, depth,
        // context string and "No" arguments.
        VPLMIntegSyncWithVPLM_mxJPO.executeFromODT(s.ctx, s.bus("Part", "P1"), "1", "ctx", "No", file, detailed);
        return Files.readString(Path.of(System.getenv("ADL_ODT_TMP"), file));
    }

    @Test
    void odtReportFileCarriesStatusAndDetails() throws Exception {
        String xml = odtReport("report.xml", "true");
        // With detailed "true", the VAL line holds the status and the creation message separated
        // by commas, and the report status is SUCCEEDED.
        assertTrue(xml.contains("<VAL>SUCCESS,Created VPMReference P1 A for Part P1 A,</VAL>")
                && xml.contains("STATUS=\"SUCCEEDED\""), xml);
    }

    @Test
    void odtSettingsSelectTheNewReporter() throws Exception {
        // NEW_REPORTER is set as an ODT setting and then copied into the parameter table; only
        // after both calls does the report below come out in the other format.
        s.run("VPLMIntegSyncWithVPLM", "setenvVariableforODT", "NEW_REPORTER=true");
        s.run("VPLMIntegSyncWithVPLM", "updateParamObjectTableFromODT");
        String xml = odtReport("newReport.xml", "false");
        assertTrue(xml.contains("<VAL>SUCCESS: Part P1 A synchronized to VPM</VAL>") && xml.contains("STATUS=\"SUCCEEDED\""), xml);
    }

    @Test
    void apiFromOdtSynchronizesBothWays() throws Exception {
        String part = s.bus("Part", "P1");
        // WebToVPM creates the reference from the part; VPMToWeb below goes the other way and
        // copies the edited V_description back into the part's description.
        Map<?, ?> r = VPLMIntegSyncWithVPLM_mxJPO.executeAPIFromODT(s.ctx, part, "1", "ctx", "No", "WebToVPM");
        assertEquals("true", r.get("OPERATION_STATUS"));
        String ref = refOf(part);
        s.mql("modify bus $1 PLMEntity.V_description back", ref);
        r = VPLMIntegSyncWithVPLM_mxJPO.executeAPIFromODT(s.ctx, ref, "1", "ctx", "No", "VPMToWeb");
        assertEquals("true", r.get("OPERATION_STATUS"));
        assertEquals("back", s.get(part, "description"));
    }

    @Test
    void designReleaseSynchronizesTheReferenceToItsPart() throws Exception {
        s.mql("add policy VPLM_SMB property state_Release value RELEASED");
        s.env("AUTOMATIC_COLLABORATION_ON_DESIGN_RELEASE", "true");
        // The reference is under VPLM_SMB, whose Release state maps to RELEASED, and is in EBOM
        // use; its description is what must reach the linked part.
        String ref = s.bus("VPMReference", "R1", "policy", "VPLM_SMB", "SynchroEBOMExt.V_InEBOMUser", "TRUE", "PLMEntity.V_description", "released");
        String part = s.bus("Part", "R1");
        s.connect("Part Specification", part, ref);
        // A mapped reference returns 0, unlike the Drawing in SyncErrorsTest, which returns 1.
        assertEquals(0, s.run("VPLMIntegCollaborateObjectOnRelease", "collaborateOnDesignRelease", ref, "IN_WORK", "RELEASED"));
        assertEquals("released", s.get(part, "description"));
    }

    @Test
    void ecoReleaseRevisesTheReferenceAndSynchronizesTheRevision() throws Exception {
        String ref = s.bus("VPMReference", "R1", "PLMEntity.V_description", "d");
        String part = s.bus("Part", "R1");
        s.connect("Part Specification", part, ref);
        // mxMain takes the reference id; afterwards the old Part Specification is marked for
        // update, and revision B of both the reference and the part exists, linked together.
        assertEquals(0, s.run("VPLMIntegReviseAndSyncForECORelease", "mxMain", ref));
        assertEquals("TRUE", s.get(ref, "to[Part Specification].attribute[VPLMInteg-MarkedForUpdate]"));
        String refB = s.mql("print bus VPMReference R1 B select id dump");
        String partB = partOf(refB);
        // The quoted select keeps its brackets as one token; R1,B,d,B are the name, revision,
        // copied description and the revision of the reference the new part points to.
        assertEquals("R1,B,d,B", print(partB, "name revision description 'from[Part Specification].to.revision'"));
        // last.id of revision A gives its newest revision, which must be the part just created.
        assertEquals(partB, s.get(part, "last.id"));

        // executeFromODT names the reference by PLMIDv2(physicalid,type) instead of an object id;
        // run on B, it must produce revision C with its part.
        String plmId = "PLMIDv2(" + s.get(refB, "physicalid") + ",VPMReference)";
        assertEquals(0, new VPLMIntegReviseAndSyncForECORelease_mxJPO().executeFromODT(s.ctx, plmId));
        assertEquals("R1,C", print(partOf(s.mql("print bus VPMReference R1 C select id dump")), "name revision"));
    }
}
