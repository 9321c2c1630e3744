/*
 * Starts a synchronization of an object when it is promoted to its policy's Release or Approved
 * state, if automatic collaboration on design release is on and ENG is installed. The trigger
 * arguments give the object id, current state and next state. The object must have exactly one
 * incoming `Part Specification` relation from a `Part`, must be visible in the BOM, and, when
 * unified change is active, must not be under change control. The sync runs through the
 * `VPLMIntegSyncWithMatrix` JPO `execute` method. Any exception is traced, shown as a notice, and
 * turned into a return value of 1.
 */
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxInstallationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.JPO;

public class VPLMIntegCollaborateObjectOnRelease_mxJPO {
	
	public int collaborateOnDesignRelease(Context context, String[] args) throws Exception {
		//try attempt to trace all exception
		try {
			VPLMIntegTraceUtil.trace(context, ">> VPLMIntegCollaborateObjectOnRelease.collaborateOnDesignRelease");
			if(VPLMIntegrationEnvVariable.isAutoCollaborationOnDesignReleaseEnabled(context)) {
				VPLMIntegTraceUtil.trace(context, "collaborateOnDesignRelease - AUTOMATIC_COLLABORATION_ON_DESIGN_RELEASE enabled");
				
				if(VPLMxInstallationUtilities.isENGInstalled(context)) {
					String objectId 	= args[0];
					String statename 	= args[1];
					String nextState 	= args[2];
				    
					// If OBJECTID or NEXTSTATE is empty it cannot process a valid pre-condition
					if(objectId == null || objectId.isEmpty() || nextState == null || nextState.isEmpty()) {
						VPLMIntegTraceUtil.trace(context, "collaborateOnDesignRelease - Missing inputs: OBJECTID=" + objectId + " STATENAME=" + statename + " NEXTSTATE=" + nextState);
					}
					else {
						VPLMIntegTraceUtil.trace(context, "collaborateOnDesignRelease - Trigger inputs: OBJECTID=" + objectId + " STATENAME=" + statename + " NEXTSTATE=" + nextState);
				        VPLMBusObject mbompart = new VPLMBusObject(context, objectId);
				        				        
				        if(mbompart !=null && mbompart.exists()) {
					        // The real state names are read from the policy's `state_Release` and
					        // `state_Approved` properties, so the comparison follows the object's
					        // own policy naming.
					        String statereleased = mbompart.getSelectableValue("policy.property[state_Release]" + ".value");
					        String stateApproved = mbompart.getSelectableValue("policy.property[state_Approved]" + ".value");
				        				        	        	        	        					
							// Only proceed when the next state is Release or Approved
					        if (!nextState.equalsIgnoreCase(statereleased) && !nextState.equalsIgnoreCase(stateApproved)) {
					        	// do nothing
					        }
					        else {
		        		        // The third argument restricts the related objects to type `Part`.
		        		        Map relatedObjectsMap = mbompart.getIngoingRelatedObjects("Part Specification", null, "Part", null);
		        		        Set<VPLMBusObject> relatedObjectsSet = relatedObjectsMap.keySet();
		        		        
		        		        // Exactly one related part is required. With two or more, neither
		        		        // branch runs and the method returns 0 without syncing.
		        		        if(relatedObjectsSet !=null && relatedObjectsSet.size() == 1) {
		        		        	VPLMIntegTraceUtil.trace(context, "collaborateOnDesignRelease - " + mbompart + " <---- Part Specification ---- " + relatedObjectsSet.iterator().next());
		        					
		        					// process only objects not under change control and visible in the BOM
		        					boolean canSync = true;
		        					if(VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context)) {
		        						// Under unified change, objects under change control are
		        						// left to the change process and not synced here.
		        						canSync = !VPLMIntegChangeUtil.isChangeControl(context, mbompart);
		        					}	
		        					canSync = canSync && VPMUtil.isVPMEntityVisibleInBOM(mbompart);

		        					if(canSync) {
				        				String programParam[] = new String[3];
		        						programParam[0] = objectId;
		        						// The caller's current role is passed so the sync runs
		        						// under the same role.
		        						programParam[1] = context.getRole();
		        						// The sync is limited to depth 1, without transfer, and
		        						// with `ODTMODE` false.
		        						programParam[2] = "SYNC_DEPTH=1" +
		        						"&SYNC_AND_TRANSFER=No" +
		        						"&ODTMODE=false";
	        							JPO.invoke(context, "VPLMIntegSyncWithMatrix", null, "execute", programParam);	        		        	        						
		        					}	        							        		        	        										        			        	
		        				}
		        				else if (relatedObjectsSet == null || relatedObjectsSet.isEmpty()) 
		        				{
			        	        	VPLMIntegTraceUtil.trace(context, "collaborateOnDesignRelease - No mapped BOM object to " + mbompart);
		        				}	
					        }
						}
					}
				}
				else {
					VPLMIntegTraceUtil.trace(context, "collaborateOnDesignRelease - ENG not installed on the server");
				}
			}
		
			VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCollaborateObjectOnRelease.collaborateOnDesignRelease");
		}
		catch (Exception e) {
			VPLMIntegTraceUtil.trace(context, "[ERROR] collaborateOnDesignRelease - Exception occured: " + e.getMessage());
			if(e.getMessage() != null) {
				// Line separators are stripped so the notice text stays on one line.
				String errorStr = e.getMessage().replace(System.getProperty("line.separator"),"");
				MqlUtil.mqlCommand(context,"notice $1", new String[] {errorStr});			
    		}
			// Returning 1 makes the trigger report failure, so any exception in the sync blocks
			// the promotion.
			return 1;
		}
		
		return 0;
	}
}
