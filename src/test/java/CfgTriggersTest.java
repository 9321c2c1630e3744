/*
 * Checks four configuration check triggers by building business objects and connections in a
 * Scene, then running a trigger's mxMain on one object or connection id. A return of 1 means the
 * trigger refused, and the reason is then the first entry of the scene's messages; 0 means it
 * allowed the change. Every test drives its trigger with at least one refused case and one allowed
 * case, so a trigger that always returns the same code fails.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

/** The configuration delete and create check triggers. */
class CfgTriggersTest {
    /**
     * JUnit Jupiter creates a new test instance for each test method by default, so every test
     * starts from an empty Scene and the ids it gets back do not depend on other tests.
     */
    final Scene s = new Scene();

    @Test
    void productConfigurationDeleteIsBlockedWhileProjected() throws Exception {
        String projected = s.bus("Product Configuration", "PC-1");
        String free = s.bus("Product Configuration", "PC-2");
        // Only PC-1 gets a VPLM Projection to a PLMCfgSerial, so PC-2 is the unprojected case that
        // must still be deletable.
        s.connect("VPLM Projection", projected, s.bus("PLMCfgSerial", "Serial-1"));

        assertEquals(1, s.run("VPLMIntegCfgProductConfigDeleteCheckTrigger", "mxMain", projected));
        // The refusal message must start with the "Error: " prefix and name Serial-1, the serial
        // the configuration is projected to.
        assertTrue(s.messages().get(0).startsWith("Error: ") && s.messages().get(0).contains("Serial-1"), s.messages().toString());
        assertEquals(0, s.run("VPLMIntegCfgProductConfigDeleteCheckTrigger", "mxMain", free));
    }

    @Test
    void productLineDeleteIsBlockedByItsProductSpecification() throws Exception {
        String line = s.bus("Product Line", "PL-1");
        // The specification carries PLM_ExternalID PRD-0042, and the message is expected to show
        // that value rather than the object name Spec.
        s.connect("Product Specification", line, s.bus("VPMReference", "Spec", "PLMEntity.PLM_ExternalID", "PRD-0042"));

        assertEquals(1, s.run("VPLMIntegCfgProductLineDeleteCheckTrigger", "mxMain", line));
        assertTrue(s.messages().get(0).contains("PRD-0042"), s.messages().toString());
        // PL-2 has no Product Specification, so deleting it returns 0.
        assertEquals(0, s.run("VPLMIntegCfgProductLineDeleteCheckTrigger", "mxMain", s.bus("Product Line", "PL-2")));
    }

    /** A Product Line specified as PL-SPEC, with a Model projected to a serial and a Model projected to something else. */
    private String[] productLineWithModels() {
        String line = s.bus("Product Line", "PL-1");
        s.connect("Product Line Specification", line, s.bus("VPMReference", "PLSpec", "PLMEntity.PLM_ExternalID", "PL-SPEC"));
        String serialModel = s.bus("Model", "M-serial");
        s.connect("VPLM Projection", serialModel, s.bus("PLMCfgSerial", "Serial-1"));
        String otherModel = s.bus("Model", "M-other");
        s.connect("VPLM Projection", otherModel, s.bus("PLMCfgModel", "CfgModel-1"));
        String plainModel = s.bus("Model", "M-plain");
        // The three Product Line Models ids come back in a fixed order: serial-projected model,
        // model-projected model, then the unprojected one. The create and delete tests index into
        // this array by that order.
        return new String[] { s.connect("Product Line Models", line, serialModel), s.connect("Product Line Models", line, otherModel),
                s.connect("Product Line Models", line, plainModel) };
    }

    @Test
    void addingASerialProjectedModelToASpecifiedProductLineIsBlocked() throws Exception {
        String[] rels = productLineWithModels();

        // Creating the link to the serial-projected model is refused, and the message names both
        // PL-SPEC and M-serial; the model projected to a PLMCfgModel is let through.
        assertEquals(1, s.run("VPLMIntegCfgProductLineModelsCreateCheckTrigger", "mxMain", rels[0]));
        assertTrue(s.messages().get(0).contains("PL-SPEC") && s.messages().get(0).contains("M-serial"), s.messages().toString());
        assertEquals(0, s.run("VPLMIntegCfgProductLineModelsCreateCheckTrigger", "mxMain", rels[1]));
        // An empty connection id does not return a code: the trigger throws a MatrixException
        // whose message ends right after the colon.
        assertEquals("no such connection: ", assertThrows(MatrixException.class, () -> s.run("VPLMIntegCfgProductLineModelsCreateCheckTrigger", "mxMain", "")).getMessage());
    }

    @Test
    void removingAProjectedModelFromASpecifiedProductLineIsBlocked() throws Exception {
        String[] rels = productLineWithModels();

        // Delete differs from create: here the model projected to a PLMCfgModel (rels[1]) is
        // refused, while the unprojected M-plain (rels[2]) passes.
        assertEquals(1, s.run("VPLMIntegCfgProductLineModelsDeleteCheckTrigger", "mxMain", rels[1]));
        assertTrue(s.messages().get(0).contains("M-other"), s.messages().toString());
        assertEquals(0, s.run("VPLMIntegCfgProductLineModelsDeleteCheckTrigger", "mxMain", rels[2]));
    }
}
