/*
 * Keeps mapped ENOVIA reference objects and their VPLM counterparts consistent when a mapping
 * relationship is removed or when control is handed to VPLM. deleteVPMReference and
 * transferVPMControl follow the same path. They switch the context to the "vplm" vault and start a
 * transaction unless the application is already the VPLM sync one. They then read the object id,
 * relationship id and relationship type from the trigger arguments and resolve the
 * PLMCoreReference end. Finally they act on it through a modeler session, commit, and restore the
 * caller's vault and application. checkControl is a check that refuses to disconnect a mapping
 * relationship from a VPLM-controlled part. The myTrans field links the transaction start in each
 * action method to its commit.
 */
import com.dassault_systemes.vplm.data.PLMxDBRepEntity;
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxEntityDef;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxRepInstanceEntity;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.dassault_systemes.vplmintegration.util.session.VPLMIntegCollaborationSession;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegTransferVPLMControl_mxJPO {
	// This variable is used to detect the need to commit the transaction or not.
	private boolean myTrans = false;
	
	public VPLMIntegTransferVPLMControl_mxJPO() {
	}
	
	/**
	 * Action trigger: args[0] is the object id, args[2] the relationship id and args[3] its type.
	 * Returns 0 on every normal path; a refusal is reported as an MQL warning followed by a thrown
	 * VPLMIntegException.
	 */
	public int deleteVPMReference(Context context, String[] args) throws VPLMIntegException {
		if(VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context)) {
			// Nothing to do in unit test mode
			return 0;
		}
		try {
			// Vault and application are captured before the reset so that the closing block can
			// put the caller's context back.
			final String vault = context.getVault().toString();
			final String oldApp = context.getApplication();

			Set<String> morePUID = new HashSet<String>();

			try {
				// Switches the session to the vplm vault; a failure is only printed, and
				// processing continues in the current vault.
				context.resetContext(context.getUser(), context
						.getPassword(), "vplm");
			} catch(Exception e){
				e.printStackTrace();
			}

			// When the application is already the VPLM sync one, the whole body is skipped and
			// only the context restore runs.
			if (!VPLMIntegSessionUtils.isContextApplicationVPLMSYNC(context)) {
				try {
					VPLMIntegTraceUtil.traceMethodCall(context, "VPLMIntegTransferVPLMControl_mxJPO.deleteVPMReference", "Context.start",true);
					// start(true) opens an update transaction; if it fails, a warning is traced
					// and the work runs without the commit at the end.
					context.start(true);
					VPLMIntegTraceUtil.traceMethodReturn(context, "VPLMIntegTransferVPLMControl_mxJPO.deleteVPMReference", "Context.start");
					myTrans = true;
				} catch(Exception e){
					VPLMIntegTraceUtil.trace(context, "WARNING: Unable to start new transaction");
				}
				boolean isMappingRel = true;
				String sObjectId = args[0];
				String sRelObjectId = null;
				String sRelType = null;

				// Only a value containing a dot is kept as a relationship id; otherwise
				// sRelObjectId stays null.
				if (args[2].indexOf('.') >= 0)
					sRelObjectId = args[2];

				// A literal ${RELTYPE} means the macro was not substituted. sRelType then stays
				// null, which leaves isMappingRel true, so the object is processed as if the
				// relationship were a mapping relation.
				if (!(args[3].equals("${RELTYPE}")))
					sRelType = args[3];

				// Old-style tracing dumps each trigger environment variable read through get env,
				// followed by the parsed arguments.
				if (VPLMIntegTraceUtil.isOldTracingActive(context)) {
					VPLMIntegTraceUtil.trace(context,"000000 VPLMIntegTransferVPLMControl.deleteVPMReference 000000"); //$NON-NLS-1$
					VPLMIntegTraceUtil.trace(context,"EVENT:"+MqlUtil.mqlCommand(context, "get env $1;", new String[]{"EVENT"}));
					VPLMIntegTraceUtil.trace(context,"OBJECTID:"+MqlUtil.mqlCommand(context, "get env $1;", new String[]{"OBJECTID"}));
					VPLMIntegTraceUtil.trace(context,"ID:"+MqlUtil.mqlCommand(context, "get env $1;", new String[]{"ID"}));
					VPLMIntegTraceUtil.trace(context,"FROMOBJECTID:"+MqlUtil.mqlCommand(context, "get env $1;", new String[]{"FROMOBJECTID"}));
					VPLMIntegTraceUtil.trace(context,"TOOBJECTID:"+MqlUtil.mqlCommand(context, "get env $1;", new String[]{"TOOBJECTID"}));
					VPLMIntegTraceUtil.trace(context,"RELID:"+MqlUtil.mqlCommand(context, "get env $1;", new String[]{"RELID"}));
					VPLMIntegTraceUtil.trace(context,"RELTYPE:"+MqlUtil.mqlCommand(context, "get env $1;", new String[]{"RELTYPE"}));
					VPLMIntegTraceUtil.trace(context,"CONNECTION:"+MqlUtil.mqlCommand(context, "get env $1;", new String[]{"CONNECTION"}));

					VPLMIntegTraceUtil.trace(context,"USER:"+MqlUtil.mqlCommand(context, "get env $1;", new String[]{"USER"}));
					VPLMIntegTraceUtil.trace(context,"APPREALUSER:"+MqlUtil.mqlCommand(context, "get env $1;", new String[]{"APPREALUSER"}));

					VPLMIntegTraceUtil.trace(context,"startBOID: " + sObjectId);
					VPLMIntegTraceUtil.trace(context,"relId: " + sRelObjectId);
					VPLMIntegTraceUtil.trace(context,"relType: " + sRelType);
					VPLMIntegTraceUtil.trace(context,"000000 VPLMIntegTransferVPLMControl.deleteVPMReference 000000"); //$NON-NLS-1$
				}
				// Synch parameters are read from the VPLMInteg-SynchParameters object in vplm;
				// isMappingRelation is consulted only when a type was given.
				VPLMIntegParamObject objVPLMIntegParameters = VPLMIntegParamObject.getInstance(context,
						"VPLMInteg-SynchParameters", "vplm");
				if(sRelType != null)
					isMappingRel = objVPLMIntegParameters.isMappingRelation(sRelType);

				if(isMappingRel){
					// The labeled block lets each early exit (change control, no usable reference)
					// jump straight to the commit with break processObject, without raising an
					// error.
					processObject: if (sObjectId != null && sObjectId.length() > 0) {
						VPLMBusObject busCollObj = new VPLMBusObject(context, sObjectId);

						if (VPLMIntegChangeUtil.isChangeControl(context, busCollObj)) {
							// Objects under change control are left untouched
							break processObject;
						}

						VPLMBusObject busCollObjEnd = null;
						// Resolves the PLMCoreReference end in order: the object itself, else the
						// object named by TOOBJECTID, else the object mapped to it. A missing
						// result or one of another type ends processing quietly.
						if(busCollObj.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE)){
							busCollObjEnd = busCollObj;
						} else {
							// The get env command is run up to three times here; a non-empty
							// TOOBJECTID always wins over the mapping lookup.
							VPLMBusObject currentBus = null;
							// Use the TOOBJECTID environment variable when it is set
							if(MqlUtil.mqlCommand(context,"get env TOOBJECTID;") !=null
									&& !MqlUtil.mqlCommand(context,"get env TOOBJECTID;").isEmpty()) {
								currentBus = new VPLMBusObject(context, MqlUtil.mqlCommand(context,"get env TOOBJECTID;"));
							} else {
								currentBus = VPLMxIntegrationUtilities.getMappedObjectBO(context, busCollObj);
							}

							if (currentBus == null || !currentBus.exists()) {
								break processObject;
							}

							if(currentBus.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE)){
								busCollObjEnd = currentBus;
							} else {
								break processObject;
							}
						}

						// Every ingoing connection of the same relationship type is marked for
						// update during sync. If there is even one, the delete is refused with the
						// MoreThanOneMappingRel message. Example: zero connections proceed to
						// deletion, while one connection is marked and then the exception is
						// thrown.
						Set<VPLMBusConnection> ingoingRels = busCollObjEnd.getIngoingConnections(sRelType, null);
						for (VPLMBusConnection ingoingConnection : ingoingRels) {
							VPLMxIntegrationUtilities.markForUpdateDuringSync(context, ingoingConnection);
						}
						if(!ingoingRels.isEmpty()) {
							String msg = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.Delete.MoreThanOneMappingRel");

							MqlUtil.mqlCommand(context,"warning $1 ", new String[]{msg});
							throw new VPLMIntegException(msg);
						}

						try {
							// Deletion happens only if current.access[delete], dumped for the
							// physical id, is TRUE and the reference is one of the three listed
							// types. Otherwise nothing is deleted and no error is raised.
							if (MqlUtil.mqlCommand(context, "print bus $1 select $2 dump",
									new String[]{busCollObjEnd.getIdPhysical(),"current.access[delete]"}).equalsIgnoreCase("TRUE")
									&& busCollObjEnd.matchWithTypes(IRPCNaming.TYPE_ENOFLD_CORE_REF
											+","+IRPCNaming.TYPE_RFLPLMREQUIREMENT_ABSTRACT_REF+","+IRPCNaming.TYPE_VPMREFERENCE)
							) {
								PLMCoreModelerSession plmCoreModelerSession = null;

								// A null session skips the deletion silently; a session that
								// cannot be opened raises the Initialize error with its cause.
								plmCoreModelerSession = VPLMIntegSessionUtils.getSession(context, null);

								if (plmCoreModelerSession != null) 

								{
									try {
										plmCoreModelerSession.openSession();
									} catch(Exception ex1)
									{
										throw new VPLMIntegException(context,ex1,"emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.Initialize");
									}

								PLMxReferenceEntity plmContRefInstEntity = (PLMxReferenceEntity)busCollObjEnd.getHandlerForVPM(plmCoreModelerSession);


								// Loading the instances of the reference fills its rep instances,
								// which are read on the next line.
								plmContRefInstEntity = VPMUtil.loadVPMInstancesOfReference(context, plmCoreModelerSession, plmContRefInstEntity, true);
								// Collect the representations that are not VPLM controlled
								PLMxRepInstanceEntity[] existingRepInstances = plmContRefInstEntity.getRepInstances();

								// Representations whose loaded entity is not VPLM controlled are
								// collected before the reference is deleted, because they are
								// deleted one by one afterwards by their PLM identifier.
								Set<PLMxDBRepEntity> setProxies = new HashSet<PLMxDBRepEntity>(existingRepInstances==null?0:existingRepInstances.length);
								if(existingRepInstances!=null)
									for (PLMxRepInstanceEntity plmRepInstanceEntity : existingRepInstances) {

										// morePUID keeps growing across iterations, so each load
										// also includes earlier rep identifiers; the returned map
										// is then indexed by the current one.
										morePUID.add(plmRepInstanceEntity.getRepPLMIdentifier());
										Map<String, PLMxEntityDef> mapProxy = VPMUtil.loadVPLMEntities(plmCoreModelerSession, morePUID);

										if(!mapProxy.get(plmRepInstanceEntity.getRepPLMIdentifier()).isVPLMControlled())
											setProxies.add((PLMxDBRepEntity)mapProxy.get(plmRepInstanceEntity.getRepPLMIdentifier()));

									}

								{
									final Hashtable<String, String> parameters = new Hashtable<String, String>(0);
									VPLMIntegTraceUtil.traceMethodCall(context, "VPLMIntegTransferVPLMControl_mxJPO.deleteVPMReference", 
											"PLMCoreModelerSession.getModeler","com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler");
									final PLMxIntegUtilityModeler plmxIntegUtilityModeler = (PLMxIntegUtilityModeler) plmCoreModelerSession.getModeler("com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler");
									VPLMIntegTraceUtil.traceMethodReturn(context, "VPLMIntegTransferVPLMControl_mxJPO.deleteVPMReference", 
											"PLMCoreModelerSession.getModeler",plmxIntegUtilityModeler);

									// The reference is deleted first. Then each collected proxy is
									// reloaded alone by its identifier, since morePUID is cleared
									// after each, and deleted with the same empty parameter table.
									plmxIntegUtilityModeler.delete(context, plmContRefInstEntity, parameters, null);
									for (PLMxDBRepEntity obj : setProxies) {
										morePUID.add(obj.getPLMIdentifier());
										Map<String, PLMxEntityDef> mapProxy = VPMUtil.loadVPLMEntities(plmCoreModelerSession, morePUID);
										plmxIntegUtilityModeler.delete(context, mapProxy.get(obj.getPLMIdentifier()), parameters, null);
										morePUID.clear();

									}
								}

								// manageCommitSession completes the modeler session's work after
								// all deletes.
								VPLMxIntegrationUtilities.manageCommitSession(context, plmCoreModelerSession);
							}
						}
						}
						catch(Exception e)
						{
							// Any failure in the deletion block is shown as an MQL warning and
							// rethrown wrapped, so the commit and the context restore below are
							// not reached.
							MqlUtil.mqlCommand(context,"warning $1", new String[]{ e.getMessage() });
							throw new VPLMIntegException(e);
						}
					}
				}

				// Commits only when this instance started the transaction.
				if(myTrans) {
					VPLMIntegTraceUtil.traceMethodCall(context, "VPLMIntegTransferVPLMControl_mxJPO.deleteVPMReference", "Context.commit");
					context.commit();
					VPLMIntegTraceUtil.traceMethodReturn(context, "VPLMIntegTransferVPLMControl_mxJPO.deleteVPMReference", "Context.commit");
				}
			}
			try {
				// Restores the caller's vault and, if it differs, the application name; failures
				// are only printed.
				context.resetContext(context.getUser(), context
						.getPassword(), vault);
				if (!(oldApp.equalsIgnoreCase(context.getApplication())))
					context.setApplication(oldApp);
			} catch(Exception e){
				e.printStackTrace();
			}
			return 0;
		}catch(MatrixException mfex) {
			// A MatrixException from the vault or context calls is wrapped in VPLMIntegException.
			throw new VPLMIntegException(mfex);
		}
	}
	
	/**
	 * Uses the same argument layout, context switching and reference resolution as
	 * deleteVPMReference. It differs in three ways: it tolerates one ingoing connection of the
	 * type, it skips the access and type test, and it calls VPMUtil.transferControlToVPM on the
	 * reference through a collaboration session instead of deleting anything.
	 */
	public int transferVPMControl(Context context, String[] args) throws VPLMIntegException {
		try {
			final String vault = context.getVault().toString();
			final String oldApp = context.getApplication();
			// In unit test mode the body is skipped, but the vault and application restore below
			// still runs.
			if(!VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context)) {

				try {
					context.resetContext(context.getUser(), context
							.getPassword(), "vplm");
				} catch(Exception e){
					e.printStackTrace();
				}

				if (!VPLMIntegSessionUtils.isContextApplicationVPLMSYNC(context)) {

					try {
						context.start(true);
						myTrans = true;
					} catch(Exception e){
						VPLMIntegTraceUtil.trace(context, "WARNING: Unable to start new transaction");
					}
					boolean isMappingRel = true;
					String sObjectId = args[0];
					String sRelObjectId = null;

					if (args[2].indexOf('.') >= 0)
						sRelObjectId = args[2];

					String sRelType = null;

					if (!(args[3].equals("${RELTYPE}")))
						sRelType = args[3];


					VPLMIntegParamObject objVPLMIntegParameters = VPLMIntegParamObject.getInstance(context,
							"VPLMInteg-SynchParameters", "vplm");
					if(sRelType != null)
						isMappingRel = objVPLMIntegParameters.isMappingRelation(sRelType);

					if(isMappingRel){
						processObject: if (sObjectId != null && !sObjectId.isEmpty()) {
							VPLMBusObject busCollObj = new VPLMBusObject(context, sObjectId);

							if (VPLMIntegChangeUtil.isChangeControl(context, busCollObj)) {
								// Objects under change control are left untouched
								break processObject;
							}

							VPLMBusObject busCollObjEnd = null;
							if(busCollObj.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE)){
								busCollObjEnd = busCollObj;
							} else {
								// TOOBJECTID is read once and reused for both the test and the
								// lookup.
								String toObjectId = MqlUtil.mqlCommand(context,"get env $1;", new String[]{ "TOOBJECTID" });


								VPLMBusObject currentBus = null;
								// Use the TOOBJECTID environment variable when it is set
								if(toObjectId !=null
										&& !toObjectId.isEmpty()) {
									currentBus = new VPLMBusObject(context, toObjectId);
								} else {
									currentBus = VPLMxIntegrationUtilities.getMappedObjectBO(context, busCollObj);
								}

								if (currentBus == null || !currentBus.exists()) {
									break processObject;
								}
								if(currentBus.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE)){
									busCollObjEnd = currentBus;
								} else {
									break processObject;
								}
							}

							Set<VPLMBusConnection> ingoingRels = busCollObjEnd.getIngoingConnections(sRelType, null);
							// Example: zero or one ingoing connection continues; two or more raise
							// the MoreThanOneMappingRel error after an MQL warning.
							if(ingoingRels.size() > 1) {
								// More than one mapped Objects is not allowed 
								String msg = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.Delete.MoreThanOneMappingRel");

								MqlUtil.mqlCommand(context, "warning $1", new String[]{msg});
								throw new VPLMIntegException(msg);
							}

							PLMCoreModelerSession plmCoreModelerSession = null;

							plmCoreModelerSession = VPLMIntegSessionUtils.getSession(context, null);

							if (plmCoreModelerSession != null) 

							{
								try {
									plmCoreModelerSession.openSession();
								} catch(Exception ex1)
								{
									throw new VPLMIntegException(context,null,"emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.Initialize");
								}

								try {
									VPLMIntegrationReporter rptLocal = null;
									rptLocal = new VPLMIntegrationReporter();
									// A new reporter is built for each call and given to the
									// collaboration session. When the new report mode is on, its
									// root id is set to the reference's ADK id before the
									// transfer.
									VPLMIntegCollaborationSession collab = VPLMIntegCollaborationSession.getInstance(context, plmCoreModelerSession, objVPLMIntegParameters, null,rptLocal,null,null);
									if(VPLMIntegrationReporter.isNewReportActive)
										rptLocal.collabReporter.setCurrentRootID(busCollObjEnd.getIdForADK());

									VPMUtil.transferControlToVPM(collab, busCollObjEnd);

								} catch(Exception e)

								{
									// Any transfer failure becomes an MQL warning and a wrapped
									// exception, which skips the commit and the restore.
									MqlUtil.mqlCommand(context,"warning $1", new String[]{ e.getMessage() });
									throw new VPLMIntegException(e);
								}
							}
						}
					}
					if(myTrans) {
						context.commit();
					}
				}
			}
			try {
				context.resetContext(context.getUser(), context
						.getPassword(), vault);
				if (!(oldApp.equalsIgnoreCase(context.getApplication())))
					context.setApplication(oldApp);
			} catch(Exception e){
				e.printStackTrace();
			}
			return 0;
		}catch(MatrixException mfex) {
			throw new VPLMIntegException(mfex);
		}
	}
	
	/**
	 * Check trigger. It returns 0 to allow and 1 when OBJECTID is empty. It throws when the
	 * object's Part is VPM controlled and a mapping relation is being disconnected from the To
	 * side.
	 */
	public int checkControl(Context context, String[] args) throws VPLMIntegException {
		try {
			String event = MqlUtil.mqlCommand(context,"get env $1;", new String[]{ "EVENT" });
			// Every event other than Disconnect is allowed at once, before the unit test check or
			// any lookup.
			if(false == event.equalsIgnoreCase("Disconnect"))
				return 0;
			if(VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForCheckTrigger(context)) {
				return 0;
			}
			String objectId = MqlUtil.mqlCommand(context,"get env $1;", new String[]{ "OBJECTID" });

			if(objectId == null || objectId.isEmpty())
				return 1;

			// Sync-driven operations, and contexts whose BOM_GO_TO_PRODUCTION custom data is true,
			// bypass the check.
			if(VPLMIntegSessionUtils.isContextApplicationVPLMSYNC(context)	|| 
					"true".equalsIgnoreCase(context.getCustomData("BOM_GO_TO_PRODUCTION"))){
				return 0;
			}

			String connection = MqlUtil.mqlCommand(context,"get env $1;", new String[]{ "CONNECTION" });
			String relType =  MqlUtil.mqlCommand(context,"get env $1;", new String[]{ "RELTYPE" });
			MqlUtil.mqlCommand(context,"get env $1;", new String[]{ "RELID" });

			boolean isVPMControl = false;
			VPLMBusObject busPart = new VPLMBusObject(context, objectId);
			// The Part is found through incoming Part Specification relationships. With several
			// parts, only the first returned by the set's iterator is examined; with none, the
			// disconnect is allowed.
			Set<VPLMBusObject> connectedPartSet = busPart.getIngoingRelatedObjects(DomainConstants.RELATIONSHIP_PART_SPECIFICATION, null, "Part", null).keySet();
			VPLMBusObject part;
			if(connectedPartSet == null || connectedPartSet.isEmpty())
				return 0;
			else{
				part = connectedPartSet.iterator().next();				
				// Parts configured with the PUEECOSync environment or under change control are
				// allowed through without the VPM control test.
				if(VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context ,part) 
						|| VPLMIntegChangeUtil.isChangeControl(context, part)) 
					return 0;
				isVPMControl = VPMUtil.isVPMControlledObject(context, part);
			}


			boolean result = false;
			String msg = "";
			// The refusal needs all of these: a VPM-controlled part, a non-null relationship type,
			// a connection value of To or empty, and a type that the synch parameters list as a
			// mapping relation.
			if (isVPMControl && relType != null
					&& event.equalsIgnoreCase("Disconnect") && connection != null
					&& (connection.equals("To") || connection.isEmpty())) {
				VPLMIntegParamObject objVPLMIntegParameters = VPLMIntegParamObject.getInstance(context,
						"VPLMInteg-SynchParameters", "vplm");
				boolean ismappingRelation = objVPLMIntegParameters.isMappingRelation(relType);
				if (ismappingRelation) {
					msg = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Event.Disconnect");
					result = true;
				}
			}
			if (result){
				// The thrown message is formatted with the disconnect message and the part object
				// as its arguments.
				throw new VPLMIntegException(VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.isVPLMControlled",
						new Object[]{ msg, part }));
			}

		}catch(MatrixException mfex) {
			throw new VPLMIntegException(mfex);
		}
		return 0;
	}
}
