import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;

public class VPLMIntegBOMVPLMSynchronize_mxJPO {

	/**
	 * Constructor.
	 *
	 * @grade 0
	 */
	public VPLMIntegBOMVPLMSynchronize_mxJPO () {

	}

	/**
	 * Synchronizes the root of the packed map (ROOTID, SYNC_DEPTH, SYNC_AND_TRANSFER, vplmContext)
	 * from Matrix to VPM, through the Matrix API engine.
	 *
	 * @param context the eMatrix <code>Context</code> object
	 * @param args the packed parameter map
	 * @return the map of the synchronization engine
	 * @throws Exception if the arguments are not a packed map
	 * @grade 0
	 */
	public Map synchronizeFromMatrixToVPM(Context context, String[] args) throws Exception {
		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegBOMVPLMSynchronize.synchronizeFromMatrixToVPM");
		// The MATRIX_API key added to a copy of the packed map tells the shared engine which
		// direction is calling. The caller's packed arguments are not changed.
		Map returnMap = VPLMIntegSyncWithVPLM_mxJPO.execute(context, packWithKey(args, "MATRIX_API"));
		VPLMIntegTraceUtil.trace(context, "<< VPLMIntegBOMVPLMSynchronize.synchronizeFromMatrixToVPM");
		return returnMap;
	}

	/**
	 * Synchronizes the root of the packed map from VPM to Matrix, through the VPLM API engine.
	 *
	 * @param context the eMatrix <code>Context</code> object
	 * @param args the packed parameter map
	 * @return the map of the synchronization engine
	 * @throws Exception if the arguments are not a packed map or the synchronization fails
	 * @grade 0
	 */
	public Map synchronizeFromVPMToMatrix(Context context, String[] args) throws Exception {
		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegBOMVPLMSynchronize.synchronizeFromVPMToMatrix");
		// Same as the other direction, but with the VPLM_API key and the VPLMIntegSyncWithMatrix
		// engine.
		Map returnMap = VPLMIntegSyncWithMatrix_mxJPO.execute(context, packWithKey(args, "VPLM_API"));
		VPLMIntegTraceUtil.trace(context, "<< VPLMIntegBOMVPLMSynchronize.synchronizeFromVPMToMatrix");
		return returnMap;
	}

	/**
	 * A copy of the packed map with the key telling the engine which API calls it.
	 */
	private static String[] packWithKey(String[] args, String key) throws Exception {
		// The unpacked map is copied before the key is added, so the map that JPO.unpackArgs
		// returned is not modified. The cast throws ClassCastException when the arguments do not
		// unpack to a Map.
		Map params = new HashMap((Map) JPO.unpackArgs(args));
		// The flag is the string "true", not a Boolean. An existing value under the same key is
		// overwritten.
		params.put(key, "true");
		return JPO.packArgs(params);
	}
}
