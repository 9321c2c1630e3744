/*
 * Trigger on connection deletion that reads the relationship id, type and end object ids from MQL
 * environment variables, falling back to the connection's own ends and type when no from object is
 * given. For a from part not under PUE/ECO sync or change control, it marks each remaining ingoing
 * connection of the same type on that part for update during sync, and deletes the part when none
 * remain. That step runs only for an existing VPM-controlled PLM core reference target, outside
 * synchronization and web calls, in the VPLM application, when the DELETE_RESOLVED_VPLM flag is
 * not "true".
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * This program is intended to provide a facility to monitor connection delete event into Enovia.
 * This trigger allow consistent deletion of Enovia3d DMX scope
 *
 */
public class VPLMIntegDeleteMatrixBOTrigger_mxJPO
{
	/**
	 *
	 * @param iContext Context associated to the current session
	 * @param paramArray Not used
	 * @exception VPLMIntegException
	 * 
	 */  
	private static final String ENV_VPLMINTEG_DURINGSYNCEXECUTION = "VPLMInteg-DuringSyncExecution";
	/**
	 * Returns 0 on every normal path; failures surface as VPLMIntegException.
	 */
	public int mxMain(Context iContext, String[] paramArray) throws VPLMIntegException
	{
		// True only when this method started the transaction, so only then does it commit or
		// abort.
		boolean needToOpenTransac = false;
		
		try
		{
			
			if(VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(iContext))
				return 0;
			
			
			String duringSync = null;
			
			// The sync flag is read only inside an active transaction; when it is "true" the
			// trigger does nothing.
			if(iContext.isTransactionActive())
				duringSync= MqlUtil.mqlCommand(iContext, "get env $1 ;", new String[] {ENV_VPLMINTEG_DURINGSYNCEXECUTION});
			
			if((null != duringSync) && (duringSync.equalsIgnoreCase("true")))
				return 0;
			
			try {
				// A failed start is only traced, and processing continues without a transaction of
				// its own.
				if (!iContext.isTransactionActive()) 
				{
					VPLMIntegTraceUtil.traceMethodCall(iContext, "VPMBOMProcBase.mxMain", "Context.start", new Object[] { true });
					iContext.start(true);
					VPLMIntegTraceUtil.traceMethodReturn(iContext, "VPMBOMProcBase.mxMain", "Context.start", new Object[0]);
					needToOpenTransac = true;
				}
			} catch (MatrixException me) 
			{
				VPLMIntegTraceUtil.trace(iContext, "WARNING: Unable to start new transaction");
			}
			
			// These values are set by the deletion event that runs the trigger.
			String relid = MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"RELID"});
			String reltype = MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"RELTYPE"});
			
			String fromobjectid = MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"FROMOBJECTID"});		
			String toobjectid = MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"TOOBJECTID"});		
			MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"OBJECTID"});
			
			MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"ID"});

			MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"CONNECTION"});
			MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"APPREALUSER"});
			MqlUtil.mqlCommand(iContext, "get env $1;", new String[] {"EVENT"});

			
			VPLMBusObject fromPartBE = null;
			String rel = null;
			
			String connId = null;
			
			//input processing
				//call from Matrix		
				if((null != fromobjectid) && !(fromobjectid.isEmpty()))
					fromPartBE = new VPLMBusObject(iContext, fromobjectid);
				
				if ((null != relid) && !(relid.isEmpty()))
					connId = relid;
				
				if((null != reltype) && !(reltype.isEmpty()))
					rel = reltype;
			
				// without a from object, take the ends and type of the connection itself
				if((null == fromPartBE) && (null != connId))
				{
					VPLMBusConnection deletedConn = new VPLMBusConnection(iContext, connId);
					fromPartBE = deletedConn.getBacksideObject();
					if(null == rel)
						rel = deletedConn.getBasicTypeName();
					if(null == toobjectid)
						toobjectid = deletedConn.getForesideObject().getIdForADK();
				}
		
						
			// if part is synced with PUE/ECO, so we don't need to check on EBOM
			if (!VPMUtil.isPartConfiguredWithPUEECOSyncEnv(iContext, fromPartBE) && !VPLMIntegChangeUtil.isChangeControl(iContext, fromPartBE)) {
					
				
				String attFlagName = "DELETE_RESOLVED_VPLM";
				String attFlagValue = "false";
				
				// The flag defaults to "false"; custom data overrides it, and a value of "true" or
				// an empty value blocks the deletion handling below.
				if(iContext.getCustomData(attFlagName) != null)
					attFlagValue = iContext.getCustomData(attFlagName);
				
				
				// If Synchronisation do only EBOM creation and no deletion
				if(	(null != toobjectid) && (null != fromPartBE) && 
					!VPLMIntegSessionUtils.isSynchronizing(iContext) && 
					!VPLMIntegSessionUtils.isCallFromWebApplication() &&
					VPLMIntegSessionUtils.isContextApplicationVPLM(iContext) &&
					(attFlagValue != null && !attFlagValue.isEmpty() && !attFlagValue.equalsIgnoreCase("true")))
				{	
				
					VPLMBusObject toPartBE = new VPLMBusObject(iContext, toobjectid);
					// The target object must exist and be a PLM core reference.
					if (toPartBE.exists() 
					  && toPartBE.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE)						
					    ) {
						
						// mark modif on related part
						if(VPMUtil.isVPMControlledObject(iContext, toPartBE)) {
								
								// mark for update and synchronize any possible occurence of EBOM as any EBOM can disapear after de decorrelation
								Set<VPLMBusConnection> connDeletedList = fromPartBE.getIngoingConnections(rel, null);
								// Each remaining connection of the deleted type into the from part
								// is marked so it is synchronized again.
								for(VPLMBusConnection currConn : connDeletedList){
									VPLMxIntegrationUtilities.markForUpdateDuringSync(iContext, currConn);
								}
								
								// When no such connection remains, the from part itself is
								// deleted.
								if(connDeletedList.isEmpty()) {
									fromPartBE.delete();
								}		
						}

					}			
				}
				
				
				// Committed here only when this method opened the transaction.
				if(needToOpenTransac) {
					VPLMIntegTraceUtil.traceMethodCall(iContext, "VPMBOMProcBase.mxMain", "Context.commit", new Object[0]);
					iContext.commit();
					VPLMIntegTraceUtil.traceMethodReturn(iContext, "VPMBOMProcBase.mxMain", "Context.commit", new Object[0]);
				}

			}
			else
			{
				VPLMIntegTraceUtil.trace(iContext, "VPLMIntegEBOMAttrModifCheckTrigger.mxMain: from part is configured with PUEECO, no check about relationShip here");
				// Same rule for the PUE/ECO or change-controlled case, which makes no changes.
				if(needToOpenTransac)
					iContext.commit();
			}
		
		}
		catch (MatrixException e)
		{
			try {
				// A failure to abort is ignored so that the original error is the one rethrown.
				if(needToOpenTransac)
					iContext.abort();
			} catch (MatrixException e1) {}
			throw new VPLMIntegException(e);
		}
		
		return 0;
	}
}
