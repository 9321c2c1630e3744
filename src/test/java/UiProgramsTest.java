/*
 * Calls the command-access, form-field and table-column programs as the UI does, with a HashMap
 * program map packed by runPacked, and checks the Boolean, String or list each returns. Three of
 * the four tests hinge on a Part linked by Part Specification to a VPMReference built by
 * specifiedPart, with that reference's V_isVPLMControlled set to the value under test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.matrixone.apps.domain.util.MapList;

/** Command access, form field and table column programs, started with their map packed. */
class UiProgramsTest {
    final Scene s = new Scene();

    /** A part specified by a VPMReference whose V_isVPLMControlled is controlled. */
    private String specifiedPart(String name, String controlled) {
        s.mql("add type VPMReference derived PLMCoreReference");
        String part = s.bus("Part", name);
        // The reference is named after the part with -ref added, and controlled is written into
        // its PLMReference.V_isVPLMControlled.
        s.connect("Part Specification", part, s.bus("VPMReference", name + "-ref", "PLMReference.V_isVPLMControlled", controlled));
        return part;
    }

    /** The program map, a HashMap as the UI hands it. */
    private static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> m = new HashMap<>();
        // Arguments alternate key and value; keys are cast to String, and values stay as given, so
        // nested maps or lists pass through.
        for (int k = 0; k < pairs.length; k += 2) m.put((String) pairs[k], pairs[k + 1]);
        return m;
    }

    @Test
    void isVPMUserIsRefusedWhenHiddenAndByTheLicenceCheck() throws Exception {
        String part = s.bus("Part", "P1");

        // hideRMBCommands "true" refuses the command outright; without the flag the call on this
        // server is still refused.
        assertEquals(false, s.runPacked("VPLMIntegCheckCommandAccess", "isVPMUser", map("objectId", part, "hideRMBCommands", "true")));
        assertEquals(false, s.runPacked("VPLMIntegCheckCommandAccess", "isVPMUser", map("objectId", part)));
    }

    @Test
    void cadStructureCreationIsRefusedBelowAVPMSpecification() throws Exception {
        String top = s.bus("Part", "Top");
        String mid = s.bus("Part", "Mid");
        s.connect("EBOM", top, mid);
        s.connect("EBOM", mid, specifiedPart("Leaf", "TRUE"));

        // Leaf, two EBOM levels below Top, has a Part Specification to a controlled reference, so
        // Top is refused; Free's structure has no specification at any level and is allowed.
        assertEquals(false, s.runPacked("VPLMIntegCheckCommandAccess", "allowCreatCADStructure", map("objectId", top)));
        String free = s.bus("Part", "Free");
        s.connect("EBOM", free, s.bus("Part", "FreeChild"));
        assertEquals(true, s.runPacked("VPLMIntegCheckCommandAccess", "allowCreatCADStructure", map("objectId", free)));
    }

    @Test
    void vpmControlledFieldShowsTheSpecificationUnlessAClonedOriginalSharesIt() throws Exception {
        String part = specifiedPart("P1", "TRUE");
        String clone = s.bus("Part", "P1-clone");
        // The clone is Derived from P1 and shares P1's reference through its own Part
        // Specification.
        s.connect("Derived", part, clone);
        s.connect("Part Specification", clone, s.get(part, "from[Part Specification].to.id"));
        String field = "getAttrVPMControlledValue";

        assertEquals("TRUE", s.runPacked("VPLMIntegFieldValues", field, Map.of("requestMap", Map.of("objectId", part))));
        // The same reference reads FALSE from the clone's side; a part with no specification gives
        // an empty string.
        assertEquals("FALSE", s.runPacked("VPLMIntegFieldValues", field, Map.of("requestMap", Map.of("objectId", clone))));
        assertEquals("", s.runPacked("VPLMIntegFieldValues", field, Map.of("requestMap", Map.of("objectId", s.bus("Part", "P2")))));
    }

    @Test
    void isVPMVisibleIsWrittenUnlessAConfiguredSpecifiedPartIsUnderPUEECOSync() throws Exception {
        // isVPMVisible is an attribute of the EBOM connection, and connect returns that
        // connection's id for the updates below.
        String ebom = s.connect("EBOM", s.bus("Part", "Top"), s.bus("Part", "Child"), "isVPMVisible", "TRUE");
        String configured = specifiedPart("Conf", "FALSE");
        // The configured part's policy, together with the PUEECOSync flag set only around the
        // second update, is the case where the write is refused.
        s.mql("modify bus $1 policy 'Configured Part'", configured);
        String configuredEbom = s.connect("EBOM", s.bus("Part", "Top2"), configured, "isVPMVisible", "TRUE");

        s.runPacked("VPLMIntegUpdateIsVPMVisible", "updateIsVPMVisible", Map.of("paramMap", Map.of("relId", ebom, "New Value", "FALSE")));
        // PUEECOSync is read here as a JVM system property, not through set env, and cleared in
        // finally so later tests do not see it.
        System.setProperty("PUEECOSync", "true");
        try {
            s.runPacked("VPLMIntegUpdateIsVPMVisible", "updateIsVPMVisible", Map.of("paramMap", Map.of("relId", configuredEbom, "New Value", "FALSE")));
        } finally {
            System.clearProperty("PUEECOSync");
        }

        MapList rows = new MapList();
        rows.add(Map.of("id[connection]", ebom));
        rows.add(Map.of("id[connection]", configuredEbom));
        rows.add(Map.of("id", configured));
        // One value per row, in order: the plain EBOM now FALSE, the configured one still TRUE
        // because its update was refused, and an empty string for a row with only an object id and
        // no connection id.
        assertEquals(List.of("FALSE", "TRUE", ""), s.runPacked("VPLMIntegUpdateIsVPMVisible", "getIsVPMVisible", Map.of("objectList", rows)));
        // The refusal is reported as a context message instead of an exception, and it is the only
        // message posted.
        assertEquals(List.of("Error: isVPMVisible cannot be modified: the part already has a Part Specification."), s.messages());
    }
}
