/*
 * Tests four integration JPOs. One copies assembly ownership onto the specification and its owner
 * reference. Two back up a deleted mapping, either as userfact events in the server journal or as
 * connections on a PUEECO's projection config. The last copies an EBOM's VPLMInteg-VPLMProjection
 * onto the next revision of the parent part. Helpers build a parent and child part joined by EBOM
 * beside two VPM references joined by a VPMInstance, with or without a projection between the two
 * connections. The nested Branches class covers a copy that finds nothing or is skipped, and a
 * backup that refuses an empty id.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import matrix.util.MatrixException;

/** Ownership of the assembly specification, mapping backups and the EBOM projection copy. */
class ProjectionsTest {
    final Scene s = new Scene();

    /**
     * Prints one select of a connection in dump form, for comparison in assertions.
     */
    String rel(String id, String select) {
        return s.mql("print connection $1 select $2 dump", id, select);
    }

    /** Parent part A -EBOM-> C beside refA -VPMInstance-> refC: ids of A, C, ebom, refA, refC, instance. */
    String[] ebomAndInstance() {
        s.mql("add type VPMReference derived PLMCoreReference");
        // VPMInstance is declared as derived from PLMCoreInstance, as VPMReference is from
        // PLMCoreReference, before any object of those types exists.
        s.mql("add relationship VPMInstance derived PLMCoreInstance");
        String a = s.bus("Part", "A", "isVPMVisible", "TRUE");
        String c = s.bus("Part", "C");
        String ebom = s.connect("EBOM", a, c);
        String refA = s.bus("VPMReference", "refA");
        String refC = s.bus("VPMReference", "refC");
        // Positions 0 to 5 are A, C, ebom, refA, refC and the instance; the tests read them by
        // index.
        return new String[] { a, c, ebom, refA, refC, s.connect("VPMInstance", refA, refC) };
    }

    /** The same, the EBOM projected on the instance. */
    String[] projectedEbom() {
        String[] p = ebomAndInstance();
        // The projection carries an original-instance id of 0 and a Kept attribute; the revision
        // copy test expects Kept to be carried over.
        s.connect("VPLMInteg-VPLMProjection", p[2], p[5], "VPLMInteg-OriginalInstancePhysicalId", "0", "Kept", "yes");
        return p;
    }

    @Test
    void assemblyOwnershipIsCopiedOntoItsSpecificationAndItsOwnerReference() throws Exception {
        String asm = s.bus("Part", "Asm", "owner", "alice", "organization", "OrgA", "project", "PrjA");
        String aps = s.bus("AssemblyPartSpecReference", "APS", "owner", "bob", "organization", "OrgB");
        s.connect("AssemblyPart Specification", asm, aps);
        String ref = s.bus("VPMReference", "Ref", "project", "PrjB");
        // Ownership is expected to travel from the part to APS, then along V_Owner from APS to
        // Ref.
        s.connect("VPLMrel/PLMConnection/V_Owner", aps, ref);

        assertEquals(0, s.run("VPLMIntegModifyAssemblyPartSpecVectorOwnership", "modifyAssemblyPartSpecVectorOwnership", asm));
        // Both APS and Ref end with alice, OrgA and PrjA, replacing bob, OrgB and PrjB.
        for (String id : List.of(aps, ref)) assertEquals("alice|OrgA|PrjA", s.mql("print bus $1 select owner organization project dump |", id));
    }

    @Test
    void deletedMappingIsBackedUpAsLWCEventsInAUserfact() throws Exception {
        String[] p = projectedEbom();
        // Unified change collaboration together with Change Id CA-1 on the context is the setup
        // under which the backups are journaled.
        s.env("UNIFIED_CHANGE_COLLABORATION", "true");
        s.ctx.setCustomData("Change Id", "CA-1");

        s.run("VPLMIntegBackupMappingProjection", "backupConnectionMapping", p[5]);
        // The instance is backed up first, then the EBOM, and the journal must hold exactly one
        // MODIFY entry for each, in that order.
        s.run("VPLMIntegBackupMappingProjection", "backupConnectionMapping", p[2]);

        List<String> journal = s.ctx.getServer().journal;
        String inst = "VPMInstance(" + rel(p[5], "physicalid");
        String ebom = "EBOM(" + rel(p[2], "physicalid");
        assertEquals(2, journal.size(), journal.toString());
        // Each entry names its relation by type and physical id, its child as instanceOf and its
        // parent as owner. Its derivedFrom is the projected partner, so the instance and the EBOM
        // entries point at each other.
        assertEquals(true, journal.get(0).matches("\\[userfact-\\d+-MODIFY\\] MappingBackup \\Q" + inst + "\\E.* instanceOf=VPMReference\\(\\Q"
                + s.get(p[4], "physicalid") + "\\E.* owner=VPMReference\\(\\Q" + s.get(p[3], "physicalid") + "\\E.* derivedFrom=\\Q" + ebom + "\\E.*"), journal.get(0));
        assertEquals(true, journal.get(1).matches("\\[userfact-\\d+-MODIFY\\] MappingBackup \\Q" + ebom + "\\E.* instanceOf=Part\\(\\Q"
                + s.get(p[1], "physicalid") + "\\E.* owner=Part\\(\\Q" + s.get(p[0], "physicalid") + "\\E.* derivedFrom=\\Q" + inst + "\\E.*"), journal.get(1));
        // No userfactId custom data is left on the context after both backups.
        assertNull(s.ctx.getCustomData("userfactId"));
    }

    @Test
    void deletedPendingEBOMOrVPMInstanceIsRecordedOnTheChangeProjectionConfig() throws Exception {
        String[] p = projectedEbom();
        // The pending subtypes EBOMPending and VPLMrel@VPMInstance are declared under EBOM and
        // VPMInstance.
        s.mql("add relationship EBOM derived EBOMPending");
        s.mql("add relationship VPMInstance derived VPLMrel@VPMInstance");
        String eco = s.bus("PUEECO", "ECO-1");
        // EBOMChange with BOMOperation Add ties the EBOM to ECO-1, whose VPLMProjectionConfig
        // connection is where the deleted mappings are recorded.
        s.connect("EBOMChange", eco, p[2], "BOMOperation", "Add");
        String config = s.connect("VPLMProjectionConfig", eco, s.bus("PLMProjectionConfig", "Cfg"));
        s.env("PUEECOSync", "true");

        // The method takes the relation id and its type name; PUEECOSync is true from the env set
        // above.
        s.run("VPLMIntegMappingProjection", "backupConnectionMappingForPUEECOSync", p[5], "VPMInstance");
        s.run("VPLMIntegMappingProjection", "backupConnectionMappingForPUEECOSync", p[2], "EBOM");

        String mapping = "frommid[VPLMIntegMapping-DeletedMapping].";
        // Whichever side was backed up, the recorded mapping holds the same four values: EBOM id
        // and physical id, then instance id and physical id.
        String ends = p[2] + "|" + rel(p[2], "physicalid") + "|" + p[5] + "|" + rel(p[5], "physicalid");
        // frommid lists connections whose from end is the config connection itself, returned as
        // comma-separated ids.
        for (String m : rel(config, mapping + "id").split(",")) {
            assertEquals(config, rel(m, "torel.id"));
            assertEquals(ends, s.mql("print connection $1 select $2 $3 $4 $5 dump |", m, "attribute[VPLMIntegMapping-FromOID]",
                    "attribute[VPLMIntegMapping-FromPhysicalID]", "attribute[VPLMIntegMapping-ToOID]", "attribute[VPLMIntegMapping-ToPhysicalID]"));
        }
        // Two backups must give exactly two mapping connections.
        assertEquals(2, rel(config, mapping + "id").split(",").length);
    }

    @Test
    void ebomProjectionIsCopiedOntoTheNextRevision() throws Exception {
        String[] p = projectedEbom();
        // The next revision of A has its own EBOM to C, which the test reads back through
        // from[EBOM].
        String next = s.mql("revise bus $1", p[0]);

        s.run("VPLMIntegCopyEBOMProjection", "copyEBOMProjection", p[0]);

        String nextEbom = s.get(next, "from[EBOM].id");
        // The new EBOM projects onto the same instance p[5] and keeps the Kept attribute.
        assertEquals(p[5], rel(nextEbom, "frommid[VPLMInteg-VPLMProjection].torel.id"));
        assertEquals("Kept", rel(nextEbom, "frommid[VPLMInteg-VPLMProjection].attribute"));
    }

    @Test
    void sharedEBOMProjectionFollowsTheInstanceFoundByExpandingTheSpecificationRoot() throws Exception {
        String[] p = ebomAndInstance();
        String aps = s.bus("AssemblyPartSpecReference", "APS", "AssemblyPartSpecReference.V_FilterCompiledForm", "0A");
        s.connect("AssemblyPart Specification", p[0], aps);
        s.connect("Part Specification", p[0], p[3]);
        // WSPP with role WSPPvsRoot links APS to refA as the root that the copy expands.
        s.connect("WSPP", aps, p[3], "Role", "WSPPvsRoot");
        // Revising refA gives a second VPMInstance from the new refA revision, and the projection
        // is attached to that instance.
        String revisedInst = s.get(s.mql("revise bus $1", p[3]), "from[VPMInstance].id");
        String other = s.connect("VPMInstance", p[3], s.bus("VPMReference", "refD"));
        // The original-instance id names other, the instance to refD, not p[5].
        s.connect("VPLMInteg-VPLMProjection", p[2], revisedInst, "interface", "VPLMIntegItf-OriginalInstanceProjection",
                "VPLMInteg-OriginalInstancePhysicalId", rel(other, "physicalid"));
        String next = s.mql("revise bus $1", p[0]);

        s.run("VPLMIntegCopyEBOMProjection", "copyEBOMProjection", p[0]);

        // The copied projection targets p[5], which is neither the revised instance nor the one
        // named by the original-instance id.
        assertEquals(p[5], rel(s.get(next, "from[EBOM].id"), "frommid[VPLMInteg-VPLMProjection].torel.id"));
    }

    /** The branches the mapping backup and the EBOM projection copy rest on. */
    @Nested
    class Branches {
        /**
         * Revises the part, runs the copy, and returns the projection target of the new revision's
         * EBOM, or an empty string when nothing was copied.
         */
        String copiedProjectionTarget(String part) throws Exception {
            String next = s.mql("revise bus $1", part);
            s.run("VPLMIntegCopyEBOMProjection", "copyEBOMProjection", part);
            return rel(s.get(next, "from[EBOM].id"), "frommid[VPLMInteg-VPLMProjection].torel.id");
        }

        @Test
        void sharedSpecificationKeepsTheOriginalInstanceOfTheSameLogicalId() throws Exception {
            String[] p = ebomAndInstance();
            s.connect("AssemblyPart Specification", p[0], s.bus("AssemblyPartSpecReference", "APS"));
            s.connect("Part Specification", p[0], p[3]);
            String revisedInst = s.get(s.mql("revise bus $1", p[3]), "from[VPMInstance].id");
            // The EBOM gets two projections: a plain one to p[5], and an original-instance one to
            // the revised instance that names p[5]'s physical id; no WSPP root is set here.
            s.connect("VPLMInteg-VPLMProjection", p[2], p[5]);
            s.connect("VPLMInteg-VPLMProjection", p[2], revisedInst, "interface", "VPLMIntegItf-OriginalInstanceProjection",
                    "VPLMInteg-OriginalInstancePhysicalId", rel(p[5], "physicalid"));

            assertEquals(p[5], copiedProjectionTarget(p[0]));
        }

        @Test
        void sharedSpecificationWithoutAnExpandedInstanceOfTheSameLogicalIdCopiesNothing() throws Exception {
            String[] p = ebomAndInstance();
            String aps = s.bus("AssemblyPartSpecReference", "APS");
            s.connect("AssemblyPart Specification", p[0], aps);
            s.connect("Part Specification", p[0], p[3]);
            s.connect("WSPP", aps, p[3], "Role", "WSPPvsRoot");
            // foreign runs from an unrelated reference to refC; the projection to it names p[5]'s
            // physical id, yet the copy is expected to produce no target.
            String foreign = s.connect("VPMInstance", s.bus("VPMReference", "refX"), p[4]);
            s.connect("VPLMInteg-VPLMProjection", p[2], foreign, "interface", "VPLMIntegItf-OriginalInstanceProjection",
                    "VPLMInteg-OriginalInstancePhysicalId", rel(p[5], "physicalid"));

            assertEquals("", copiedProjectionTarget(p[0]));
        }

        @Test
        void ebomMissingFromTheNextRevisionIsSkipped() throws Exception {
            String[] p = projectedEbom();
            String next = s.mql("revise bus $1", p[0]);
            // The next revision's EBOM is replaced by a new connection, added, which is expected
            // to get no projection.
            s.mql("delete connection $1", s.get(next, "from[EBOM].id"));
            String added = s.connect("EBOM", next, p[1]);

            s.run("VPLMIntegCopyEBOMProjection", "copyEBOMProjection", p[0]);
            assertEquals("", rel(added, "frommid[VPLMInteg-VPLMProjection].torel.id"));
        }

        @Test
        void configuredPartUnderPUEECOSyncIsSkipped() throws Exception {
            String[] p = projectedEbom();
            // Configured Part policy together with PUEECOSync true makes the copy produce nothing.
            s.mql("modify bus $1 policy 'Configured Part'", p[0]);
            s.env("PUEECOSync", "true");

            assertEquals("", copiedProjectionTarget(p[0]));
        }

        @Test
        void emptyRelationIdIsRefusedUnderUnifiedChange() {
            s.env("UNIFIED_CHANGE_COLLABORATION", "true");
            s.ctx.setCustomData("Change Id", "CA-1");

            // Under the same unified change settings as the backup test, an empty relation id is
            // refused with this exact message.
            MatrixException e = assertThrows(MatrixException.class, () -> s.run("VPLMIntegBackupMappingProjection", "backupConnectionMapping", ""));
            assertEquals("relation id is null or empty", e.getMessage());
        }
    }
}
