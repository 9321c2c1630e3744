/*
 * When unified change is active, a change id is set in the context and no synchronization is
 * running, backupConnectionMapping logs one "MappingBackup" event for each mapped connection found
 * for the connection whose id is args[0]. A VPLM-typed connection is resolved to its mapped
 * connection through VPLMxIntegrationUtilities. Any other connection collects the foreside
 * connections of its outgoing "VPLMInteg-VPLMProjection" connections. The events are logged inside
 * a userfact, which is opened here only when the context has none and is closed in a finally
 * block. Failures in that work are rethrown as VPLMIntegException, and otherwise the method
 * returns 0.
 */
import com.dassault_systemes.i3dx.lwc.LWCEvent;
import com.dassault_systemes.i3dx.lwc.LWCServices;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegBackupMappingProjection_mxJPO {

	public VPLMIntegBackupMappingProjection_mxJPO() {
		super();
	}

	/**
	 * It returns 0 without doing anything when unified change is off, a synchronization is
	 * running, or the "Change Id" custom data is null or empty. A null or empty args[0] throws
	 * only when a change id is set.
	 */
	public int backupConnectionMapping(Context ctx, String[] args) throws MatrixException, VPLMIntegException {

		String relId = args[0];
		String strChangeId = ctx.getCustomData("Change Id");
		VPLMBusConnection mappedCon = null;

		if ( VPLMIntegrationEnvVariable.isUnifiedChangeActivated(ctx) && !VPLMIntegSessionUtils.isSynchronizing(ctx)) {
			boolean isChangeIdDefined = (null!=strChangeId && !strChangeId.isEmpty() );
			if( isChangeIdDefined){
				// get the mapped connection
				if ((null != relId) && !relId.isEmpty()) {
					try {
						VPLMBusConnection connection = new VPLMBusConnection(ctx, relId);
						
						VPLMBusObject fside = connection.getForesideObject();
						VPLMBusObject bside = connection.getBacksideObject();
						
						//Retrieval of mapped connection
						List<VPLMBusConnection> mappedConnections = new ArrayList<>();
						boolean isVPLMType = IRPCNaming.isVPLMType(connection);
						//from VPLM Projection
						if(isVPLMType){
							mappedCon = VPLMxIntegrationUtilities.getMappedConnectionObj(ctx, connection);
							// On this side the list holds only the input connection, so exactly
							// one event is built, and it is derived from mappedCon.
							mappedConnections.add(connection);
						}
						//from Design Part
						else{
							mappedCon = connection;
							// Each projection connection adds its foreside connection. If there
							// are none, the list stays empty, and neither a userfact nor any event
							// is produced.
							for(VPLMBusConnection connProj : connection.getOutgoingConnections("VPLMInteg-VPLMProjection", null)){
								mappedConnections.add(connProj.getForesideConnection());
							}
						}
						
						// A VPLM connection with no mapped connection leaves mappedCon null, so
						// nothing is logged.
						if ((null != mappedCon)&&(null != mappedConnections) && !mappedConnections.isEmpty()) {
							
							//Manage Userfact
							boolean bMustStopUserfact = false;
							String userfactId = ctx.getCustomData("userfactId");
							// An existing userfact from the caller is reused, and
							// bMustStopUserfact ensures that only a userfact opened here gets
							// ended.
							if( null==userfactId || userfactId.isEmpty()){
								LWCServices.beginUserfact(ctx, "MODIFY", "");
								bMustStopUserfact = true;
							}
							
							try {
								List<LWCEvent> listOfEventToSendForMappedObject = new ArrayList<>(mappedConnections.size());
							
								for(VPLMBusConnection connProj : mappedConnections){
									// Every event describes the input connection itself. Its
									// foreside is set as instanceOf and its backside as owner, so
									// only the derivedFrom target differs between events.
									LWCEvent eventMappedCon = new LWCEvent(connection.getIdPhysical(), connection.getSelectableValue("logicalid"), connection.getSelectableValue("majorid"), connection.getBasicTypeName(), true, "MappingBackup", "Mapping backup  during deletion of an instance or an ebom");
									eventMappedCon.setInstanceOf(fside.getIdPhysical(), fside.getSelectableValue("logicalid"), fside.getSelectableValue("majorid"), fside.getBasicTypeName());
									eventMappedCon.setOwner(bside.getIdPhysical(), bside.getSelectableValue("logicalid"), bside.getSelectableValue("majorid"), bside.getBasicTypeName());						
								
									//from VPLM Projection: derived from the mapped connection
									if(isVPLMType) {
										eventMappedCon.setDerivedFrom(mappedCon.getIdPhysical(), mappedCon.getSelectableValue("logicalid"), mappedCon.getSelectableValue("majorid"), mappedCon.getBasicTypeName());
									//from Design Part: derived from the projected connection
									} else {
										eventMappedCon.setDerivedFrom(connProj.getIdPhysical(), connProj.getSelectableValue("logicalid"), connProj.getSelectableValue("majorid"), connProj.getBasicTypeName());								
									}			
									listOfEventToSendForMappedObject.add(eventMappedCon);
								}
								// All events are sent in a single call, before the userfact is
								// closed.
								LWCServices.logEvents(ctx, listOfEventToSendForMappedObject);
							} finally {
								//Close userfact
								if(bMustStopUserfact) {	
									LWCServices.endUserfact(ctx);
								}
							}
						}	
					} catch (Exception e) {
						// Wrapping here also catches the constructor and getter failures above,
						// and appends the cause's text to the message.
						throw new VPLMIntegException("An Error occured during the creation of the mapping backup." + e);
					}
				} else {
					throw new VPLMIntegException("relation id is null or empty");
				}
			}
		}
		return 0;
	}
}
