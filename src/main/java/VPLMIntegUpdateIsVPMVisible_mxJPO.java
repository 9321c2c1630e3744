/*
 * Provides the column update and column value programs for the isVPMVisible attribute of a
 * relationship in a table. updateIsVPMVisible writes a new value unless the PUEECOSync environment
 * rule blocks it. getIsVPMVisible reads the value for every table row. Both unpack their arguments
 * with JPO.unpackArgs and wrap unpacking failures in VPLMIntegException.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.jsystem.util.Sys;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

public class VPLMIntegUpdateIsVPMVisible_mxJPO {
	/**
	 * Reads relId and New Value from paramMap. It returns true whenever it returns; a blocked
	 * update is signalled through the MQL error command instead.
	 */
	public static Boolean updateIsVPMVisible(Context context, String[] args) throws VPLMIntegException{
		boolean IsValidate = true;
		
		Map inputMap;
		try {
			inputMap = (Map)JPO.unpackArgs(args);
		} catch (Exception e) {
			throw new VPLMIntegException(e);
		}
		
		Map paramMap     = (Map) inputMap.get("paramMap");

		String relOid   = (String) paramMap.get("relId");
		String newValue     = (String) paramMap.get("New Value");

		VPLMBusConnection vplmBusRel = new VPLMBusConnection(context, relOid);
		
		// Boolean.valueOf is true only for the text true in any case, so an unset variable skips
		// the check and the value is written.
		if(Boolean.valueOf(Sys.getEnvEx("PUEECOSync"))) {

			// Get related part
			VPLMBusObject vplmPart = vplmBusRel.getForesideObject();
			
			boolean isPartConfiguredWithPUEECOSyncEnv = VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context,vplmPart);

			Set<VPLMBusConnection> setPartSpec = vplmPart.getOutgoingConnections("Part Specification", null);
			
			// The update is blocked only when the part is configured for that environment and has
			// at least one outgoing Part Specification connection. A FrameworkException from the
			// error command is wrapped.
			if (isPartConfiguredWithPUEECOSyncEnv && !setPartSpec.isEmpty()) {
				IsValidate = false;
				String errorMessage = VPLMIntegrationReporter.getMessage(context,"emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.UpdateAttribute.isVPMVisible");
				
				try {
					MqlUtil.mqlCommand(context,"error $1",
							new String[]{errorMessage});
				} catch (FrameworkException e) {
					throw new VPLMIntegException(e);
				}
			}
		}
		
		if (IsValidate) {
			vplmBusRel.setAttributeValue("isVPMVisible", newValue);
		}
		
		return true;
	}
	
	/**
	 * Returns one entry per objectList row, in row order, so the column stays aligned with the
	 * table. Rows without id[connection], or whose read fails, get an empty string.
	 */
	public static StringList getIsVPMVisible(Context context, String[] args)
    throws VPLMIntegException
	{
		Map inputMap;
		try {
			inputMap = (Map)JPO.unpackArgs(args);
		} catch (Exception e) {
			throw new VPLMIntegException(e);
		}
		MapList objectList = (MapList)inputMap.get("objectList");

		StringList returnStringList = new StringList();
		for (Iterator iterator = objectList.iterator(); iterator.hasNext();) {
			Map object = (Map) iterator.next();
			String strRetVal = "";
			String strRelID = (String)object.get("id[connection]");
			if (strRelID != null && strRelID.length() > 0) {
				try {
					VPLMBusConnection objRel = new VPLMBusConnection(context, strRelID);
					strRetVal = objRel.getAttributeValue("isVPMVisible");
				} catch (Exception e) {
					strRetVal = "";
				}				
			}
			
			returnStringList.addElement(strRetVal);
	   	}
		return returnStringList;
	}

}
