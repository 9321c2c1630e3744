/*
 * Runs the structure jobs against a scene built per test and checks their effects: generating and
 * deleting a resolved structure, floating an instance onto a new reference, deleting a VPM
 * reference or handing control to VPM, and marking mapping connections in the migration. The
 * constructor sets user creator with application ENG, and assertContextRestored compares vault,
 * application and transaction state with those values, so a job that switches vault or opens a
 * transaction must undo it. The nested Errors tests reuse floatScene and floatOnRelease and check
 * that a refused job leaves instances, projections, reservations and the journal untouched.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** Resolved structure, float on release, transfer of VPM control, collaboration migration. */
class VPMStructureJobsTest {
    final Scene s = new Scene();

    VPMStructureJobsTest() {
        // Declares the VPM reference, representation and representation-instance types as
        // derivations of their PLMCore base types for the scenes below.
        s.mql("add type VPMReference derived PLMCoreReference");
        s.mql("add type VPMRepReference derived PLMCoreRepReference");
        s.mql("add relationship VPMRepInstance derived PLMCoreRepInstance");
        // creator later shows up as reservedby of the moved instance, and ENG is the application
        // that assertContextRestored expects back.
        s.mql("set context user creator application ENG");
    }

    void assertContextRestored() {
        // The three values are joined into one string, so a failure shows all of them at once.
        assertEquals("eService Production|ENG|false", s.ctx.getVault() + "|" + s.ctx.getApplication() + "|" + s.ctx.isTransactionActive());
    }

    @Test
    void generateResolvedVPLMCreatesTheStructure() throws Exception {
        String cfg = s.bus("VPMProjectionConfig", "Cfg-1");

        // Returns 0, and the configuration gains a VPLMInteg-ResolvedVPLM link to a VPMReference
        // named after it in vault vplm.
        assertEquals(0, s.run("VPLMIntegGenerateResolvedVPLM", "generateResolvedVPLM", cfg));
        String root = s.get(cfg, "from[VPLMInteg-ResolvedVPLM].to.id");
        assertEquals("VPMReference|Cfg-1|vplm", s.mql("print bus $1 select type name vault dump |", root));
        assertContextRestored();
        // After a successful generation this variant throws with a success text as its message;
        // with an unknown id, as in Errors, it returns 0 instead.
        Exception e = assertThrows(Exception.class, () -> new VPLMIntegGenerateResolvedVPLM_mxJPO().generateResolvedVPLMFail(s.ctx, cfg));
        assertEquals("GenerateResolvedVPLM JPO has run successfully", e.getMessage());
    }

    @Test
    void deleteResolvedVPLMRemovesTheStructure() throws Exception {
        String part = s.bus("Part", "P-1");
        String root = s.bus("VPMReference", "P-1");
        s.connect("VPLMInteg-ResolvedVPLM", part, root);

        // Both the root the part points to and the link are removed; find returning null shows the
        // object is gone from the server.
        assertEquals(0, s.run("VPLMIntegDeleteResolvedVPLM", "deleteResolvedVPLM", part));
        assertNull(s.ctx.getServer().find(root));
        assertEquals("", s.get(part, "from[VPLMInteg-ResolvedVPLM]"));
        assertContextRestored();
    }

    /** PUEECOSync on; Top's VPM instance of Child (reserved, projected from the EBOM Top-Child) to float onto Child-new. */
    String parent, newRef, ebom, inst;

    /**
     * Fills the shared fields that the assertions and Errors read afterwards; parentAttributes go
     * onto Top, so a test can put V_AuthorityControl there, and the table names the new reference
     * and the instances to move.
     */
    Hashtable<String, Object> floatScene(String... parentAttributes) {
        s.env("PUEECOSync", "true");
        parent = s.bus("VPMReference", "Top", parentAttributes);
        newRef = s.bus("VPMReference", "Child-new");
        ebom = s.connect("EBOM", s.bus("Part", "Top"), s.bus("Part", "Child"));
        inst = s.connect("VPMInstance", parent, s.bus("VPMReference", "Child"));
        // The instance is reserved with a comment; a successful float must carry the reservation,
        // the reserving user and the comment over to the new instance.
        s.mql("modify connection $1 reserve comment 'in work'", inst);
        // The projection runs from the EBOM connection to the VPM instance, connection to
        // connection, which Scene.connect handles with fromrel and torel.
        s.connect("VPLMInteg-VPLMProjection", ebom, inst);
        Hashtable<String, Object> args = new Hashtable<>();
        args.put("iNewReference", newRef);
        args.put("instToDuplicateIds", List.of(inst));
        return args;
    }

    Object floatOnRelease(Hashtable<String, Object> args) throws Exception {
        // The Hashtable is packed whole; the program reads iNewReference and instToDuplicateIds
        // from it.
        return s.runPacked("VPLMIntegFloatOnRelease", "replaceReferenceWithoutChange", args);
    }

    @Test
    void replaceReferenceWithoutChangeMovesTheInstanceAndItsProjection() throws Exception {
        // The result is a list with one PLMIDv2 id per created instance, one here.
        Object ids = floatOnRelease(floatScene());

        String created = s.get(parent, "from[VPMInstance].id");
        String pid = s.mql("print connection $1 select physicalid dump", created);
        assertEquals(List.of("PLMIDv2(" + pid + ",VPMInstance)"), ids);
        // The old instance is deleted, not re-pointed: the one now under Top is a new connection
        // whose to side is Child-new.
        assertNull(s.ctx.getServer().find(inst));
        assertEquals(newRef + "|TRUE|creator|in work", s.mql("print connection $1 select to.id reserved reservedby reservedcomment dump |", created));
        // frommid lists connections whose from side is this connection, so the EBOM's projection
        // must now reach the created instance.
        assertEquals(created, s.mql("print connection $1 select frommid[VPLMInteg-VPLMProjection].torel.id dump", ebom));
        // The float also sets Change Controlled on Top.
        assertEquals("TRUE", s.get(parent, "attribute[Change Controlled]"));
        assertContextRestored();
    }

    @Test
    void deleteVPMReferenceDeletesItWithItsUncontrolledRepresentations() throws Exception {
        String ref = s.bus("VPMReference", "Prd");
        String free = s.bus("VPMRepReference", "Rep-free");
        String controlled = s.bus("VPMRepReference", "Rep-ctl", "PLMReference.V_isVPLMControlled", "TRUE");
        s.connect("VPMRepInstance", ref, free);
        s.connect("VPMRepInstance", ref, controlled);
        // The reference to delete is named through TOOBJECTID in the environment; the call's own
        // arguments are a fresh Part, an empty string, an id that names nothing and the
        // relationship name.
        s.env("TOOBJECTID", ref);

        // Only the uncontrolled representation goes with the reference; the one with
        // V_isVPLMControlled TRUE stays.
        assertEquals(0, s.run("VPLMIntegTransferVPLMControl", "deleteVPMReference", s.bus("Part", "Prd"), "", "1.1.1.99", "Part Specification"));
        assertNull(s.ctx.getServer().find(ref));
        assertNull(s.ctx.getServer().find(free));
        assertEquals("Rep-ctl", s.get(controlled, "name"));
    }

    @Test
    void transferVPMControlHandsTheMappedReferenceToVPM() throws Exception {
        String part = s.bus("Part", "Prd");
        String ref = s.bus("VPMReference", "Prd");
        String spec = s.connect("Part Specification", part, ref);

        // Arguments are the part id, an empty string, the Part Specification connection id and the
        // relationship name; the reference then reads V_isVPLMControlled TRUE.
        assertEquals(0, s.run("VPLMIntegTransferVPLMControl", "transferVPMControl", part, "", spec, "Part Specification"));
        assertEquals("TRUE", s.get(ref, "attribute[PLMReference.V_isVPLMControlled]"));
    }

    @Test
    void executeMigrationMarksTheMappingConnectionsOfTheGivenPartsOrOfAll() throws Exception {
        // Two mapped pairs, of which only part2's connection is named in the first run.
        String spec1 = s.connect("Part Specification", s.bus("Part", "P-1"), s.bus("VPMReference", "P-1"));
        String part2 = s.bus("Part", "P-2");
        String spec2 = s.connect("Part Specification", part2, s.bus("VPMReference", "P-2"));
        String mark = "print connection $1 select attribute[VPLMInteg-MarkedForUpdate] dump";

        assertEquals(0, s.run("VPLMIntegUnifiedChangeCollabMigration", "executeMigration", part2));
        // Empty for the unmarked connection and TRUE for the marked one: a run given a part id
        // marks only that part's mapping connection, and a run with no arguments marks all of
        // them.
        assertEquals("|TRUE", s.mql(mark, spec1) + "|" + s.mql(mark, spec2));
        assertEquals(0, s.run("VPLMIntegUnifiedChangeCollabMigration", "executeMigration"));
        assertEquals("TRUE", s.mql(mark, spec1));
    }

    @Nested
    class Errors {
        void assertFloatRefused(Hashtable<String, Object> args, String reason) {
            // Each refusal must throw with the reason in its message and leave the original
            // instance under Top and the context as it was.
            Exception e = assertThrows(Exception.class, () -> floatOnRelease(args));
            assertTrue(e.getMessage().contains(reason), e.getMessage());
            assertEquals(inst, s.get(parent, "from[VPMInstance].id"));
            assertContextRestored();
        }

        @Test
        void replaceReferenceWithoutChangeIsRefusedWithoutPUEECOSync() throws Exception {
            Hashtable<String, Object> args = floatScene();
            // PUEECOSync is switched off after the scene is built, so the refusal comes from the
            // job's own check of that variable.
            s.env("PUEECOSync", "false");
            assertFloatRefused(args, "environement variable not set");
        }

        @Test
        void replaceReferenceWithoutChangeIsRefusedUnderAuthorityControl() throws Exception {
            // Authority control on the parent blocks the physical replace, and the message names
            // that parent.
            assertFloatRefused(floatScene("PLMReference.V_AuthorityControl", "TRUE"), "Flags do not allow you to perform the physical replace for the following object : Top");
        }

        @Test
        void replaceReferenceWithoutChangeRefusedOnASecondParentLeavesBothParentsAsTheyWere() throws Exception {
            Hashtable<String, Object> args = floatScene();
            String refused = s.bus("VPMReference", "Top2", "PLMReference.V_AuthorityControl", "TRUE");
            // The second instance sits under Top2, which has authority control, so the float fails
            // there after Top has passed, and nothing done for Top may remain.
            args.put("instToDuplicateIds", List.of(inst, s.connect("VPMInstance", refused, newRef)));
            // Counting every object and connection on the server catches any new instance that was
            // not rolled back.
            int items = s.ctx.getServer().items.size();

            assertFloatRefused(args, "following object : Top2");
            assertEquals(items, s.ctx.getServer().items.size());
            // Neither parent gets Change Controlled, and the original instance keeps its
            // reservation, comment and projection.
            assertEquals("|", s.get(parent, "attribute[Change Controlled]") + "|" + s.get(refused, "attribute[Change Controlled]"));
            assertEquals("TRUE|in work|" + ebom, s.mql("print connection $1 select reserved reservedcomment tomid[VPLMInteg-VPLMProjection].fromrel.id dump |", inst));
            // No LWC event may be journaled for a refused float.
            assertTrue(s.ctx.getServer().journal.isEmpty());
        }

        @Test
        void deleteVPMReferenceMarksTheMappingConnectionStillPresentAndKeepsTheReference() throws Exception {
            String ref = s.bus("VPMReference", "Prd");
            String spec = s.connect("Part Specification", s.bus("Part", "Prd"), ref);

            // With no TOOBJECTID set and the reference itself as the object, the delete is refused
            // while a mapping connection remains: a warning is posted, the connection is marked
            // for update and the reference survives.
            Exception e = assertThrows(Exception.class, () -> s.run("VPLMIntegTransferVPLMControl", "deleteVPMReference", ref, "", "", "Part Specification"));
            assertTrue(e.getMessage().contains("other mapping connections remain") && s.messages().get(0).startsWith("Warning: "), e.getMessage());
            assertEquals("TRUE", s.mql("print connection $1 select attribute[VPLMInteg-MarkedForUpdate] dump", spec));
            assertEquals("Prd", s.get(ref, "name"));
        }

        @Test
        void deleteVPMReferenceLeavesAReferenceAloneForANonMappingRelationship() throws Exception {
            String ref = s.bus("VPMReference", "Prd");
            // EBOM is not a mapping relationship, so the call returns 0 and deletes nothing.
            assertEquals(0, s.run("VPLMIntegTransferVPLMControl", "deleteVPMReference", ref, "", "", "EBOM"));
            assertEquals("Prd", s.get(ref, "name"));
        }

        @Test
        void changeControlledObjectsAreLeftAloneWithTheContextRestored() throws Exception {
            String part = s.bus("Part", "Prd", "Change Controlled", "TRUE");
            String ref = s.bus("VPMReference", "Prd");
            String spec = s.connect("Part Specification", part, ref);
            // For a Change Controlled part both methods return 0 and leave the reference as it
            // was, yet each must still hand back the context unchanged.
            for (String method : List.of("deleteVPMReference", "transferVPMControl")) {
                assertEquals(0, s.run("VPLMIntegTransferVPLMControl", method, part, "", spec, "Part Specification"));
                assertContextRestored();
            }
            assertEquals("Prd|", s.get(ref, "name") + "|" + s.get(ref, "attribute[PLMReference.V_isVPLMControlled]"));
        }

        @Test
        void unknownIdsFailTheResolvedGenerationAndTheMigration() throws Exception {
            // An unknown id makes generateResolvedVPLMFail return 0 without throwing, while
            // executeMigration returns 1 for it.
            assertEquals(0, new VPLMIntegGenerateResolvedVPLM_mxJPO().generateResolvedVPLMFail(s.ctx, "1.1.1.99"));
            assertContextRestored();
            assertEquals(1, s.run("VPLMIntegUnifiedChangeCollabMigration", "executeMigration", "1.1.1.99"));
        }
    }
}
