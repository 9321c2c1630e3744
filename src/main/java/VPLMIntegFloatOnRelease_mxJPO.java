import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxEntityDef;
import com.dassault_systemes.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplm.modeler.exception.PLMxModelerException;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.itf.IVPLMModelerAbstraction;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * This class contains all the methods used for event on Object : Float_on_release
 * 
 */
public class VPLMIntegFloatOnRelease_mxJPO {

    private boolean myTrans = false;
    private PLMCoreModelerSession session = null;

    /**   
     * This JPO  performs the physical replace without change for an object connected to a Released Part
     *
     * @param context 
     * @param args packed arguments holding iNewReference (id of the new reference) and instToDuplicateIds (ids of the instances to replace)
     * @return the PLM identifiers of the new reference instances created
     */

    public List<String> replaceReferenceWithoutChange(Context context, String[] args) throws VPLMIntegException, MatrixException {

        List<String> vpmRefInstancesId = null;
        
        String result = MqlUtil.mqlCommand(context,"get env PUEECOSync");
        
        boolean isPUEECOSync = Boolean.valueOf(result).booleanValue();

        isPUEECOSync = VPLMIntegrationEnvVariable.isEnvirPUEECOSync(context);

        // The method only runs when the PUEECO sync environment is on; otherwise it throws before
        // any transaction is started or the context is changed.
        if (isPUEECOSync) {
            VPLMIntegTraceUtil.trace(context, "BELL ENV OK");
        } else {
            throw new VPLMIntegException("Error while performing a physical replace without change object : environement variable not set");
        }

        // Vault and application role are saved so that every exit path can put the context back
        // the way the caller had it.
        String contextVaultName = context.getVault().toString();
        String contextApplicationRole = context.getApplication();


        //Start a new transaction if there is none or if this is not a VPLM session
        if (contextApplicationRole == null || !contextApplicationRole.equalsIgnoreCase("VPLM") ||
                !context.isTransactionActive()) {
            // A transaction of our own is started unless the caller is already in an active
            // VPLM-role transaction. If the start fails, work goes on without one, and nothing is
            // committed or aborted here.
            try {
                context.start(true);
                myTrans = true;

            } catch (Exception e) {
                VPLMIntegTraceUtil.trace(context, "WARNING: Unable to start new transaction");
            }
        }
        Hashtable hash;
        try {
        	
        	// The modeler session has to come from a context switched to the vplm vault and VPLM
        	// role. Both exit paths and the normal end undo this switch.
        	context.resetContext(context.getUser(), context.getPassword(), "vplm", "VPLM");

            session = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);

            hash =((Hashtable) JPO.unpackArgs(args));
            
            //opening session
            if (null != session) {
                // A null session is simply not opened here.
                session.openSession();
            }
        } catch (Exception e1) {
            if (myTrans) {
                context.abort();
            }
            context.resetContext(context.getUser(), context.getPassword(), contextVaultName);
            VPLMIntegSessionUtils.setContextApplication(context, contextApplicationRole);
            throw new VPLMIntegException(e1);
        }

        //new reference id to work on 
        final String newReferenceId = (String) hash.get("iNewReference");


        // Getting new Modeler Reference
        final VPLMBusObject refBusObj = new VPLMBusObject(context, newReferenceId);
        // May be null. That is checked per instance, so an empty list of instances never reaches
        // the check.
        final PLMxReferenceEntity newRefObject = (PLMxReferenceEntity) refBusObj.getHandlerForVPM(session);

        // Getting list of Changed instances to duplicate
        List<String> listOfInstIds = (List<String>) hash.get("instToDuplicateIds");
        // init new list
        vpmRefInstancesId= new ArrayList<String>(listOfInstIds.size());

        // Any failure on one instance aborts the whole call, including instances already replaced.
        // The id list is returned only when every instance succeeds.
        for (String instId : listOfInstIds) {
            try {
                // get EBOM instance object
                VPLMBusConnection vplmConObj = new VPLMBusConnection(context, instId);
                // get back side instance to duplicate
                VPLMBusObject backSideObj = vplmConObj.getBacksideObject(); 
                String backSideObjId = backSideObj.getIdForVPM(session);

                // get managed VPM instance object
                PLMxRefInstanceEntity vpmInstance = (PLMxRefInstanceEntity) vplmConObj.getHandlerForVPM(session);


                // Alter the flag of Change Controlled, Change History.Authority Control flag not used yet.
                PLMxIntegUtilityModeler.alterChangeControlledFlag(context, backSideObjId, false);

                // A reservation on the old instance is lifted before the replace. It is put back
                // on the new instance further down, with the same user and comment.
                boolean reserve = Boolean.valueOf(vplmConObj.getSelectableValue("reserved")).booleanValue();
                String reserveComment = null;
                String userName = null;
                if (reserve) {
                    reserveComment = vplmConObj.getSelectableValue("reservedcomment");
                    userName = vplmConObj.getSelectableValue("reservedby");
                    vplmConObj.setBasicReserveValue(!reserve, userName, reserveComment);
                }

                // compute the status of change history and authority control flags of a firm object
                PLMxEntityDef entityDef = VPMUtil.loadVPLMEntities(session, Collections.singleton(backSideObjId)).get(backSideObjId);

                // A missing attribute parses as false. The replace is allowed only when both
                // change history and authority control are false.
                boolean checkBlockingFlag = Boolean.parseBoolean((String) entityDef.getAttributes().get("V_ChangeHistory"));
                boolean authorityControl = Boolean.parseBoolean((String) entityDef.getAttributes().get("V_AuthorityControl"));

                if (!checkBlockingFlag && !authorityControl) {
                    if (null != newRefObject) {
                        // Managing EBOM instance handler
                        // get type of the new instance 
                        IVPLMModelerAbstraction abst = VPLMxIntegrationUtilities.getModelerAbstraction(context, backSideObj.getBasicTypeName());
                        
                        // Get the BackSide Connection in order to add the same relationship in the backside for the newly created VPM Instance
                        VPLMBusConnection conVPM = new VPLMBusConnection(context, vpmInstance);

                        Set<VPLMBusConnection> listOfBckSideConnection = conVPM.getIngoingConnections("VPLMInteg-VPLMProjection", null);
                        VPLMBusConnection backsideConnect = null;

                        // Only the last backside connection found is kept. If the set is empty,
                        // backsideConnect stays null.
                        for (VPLMBusConnection logConnect : listOfBckSideConnection) {
                            backsideConnect = logConnect.getBacksideConnection();
                        }

                        
                        // need to take the old RefInstance and replace then by a new RefInstance.
                        // create the new instance.
                        VPLMIntegTraceUtil.traceMethodCall(context,"VPLMIntegFloatOnRelease_mxJPO.physicalReplaceWithoutChange", "replaceReference",new Object[]{});

                        // Creates the new instance pointing to the new reference, in place of
                        // vpmInstance.
                        PLMxRefInstanceEntity refInstResult = abst.replaceReference(session, vpmInstance, newRefObject);

                        VPLMIntegTraceUtil.traceMethodReturn(context,"VPLMIntegFloatOnRelease_mxJPO.physicalReplaceWithoutChange", "replaceReference",new Object[]{});


                        VPLMBusConnection newConnect = new VPLMBusConnection(context, refInstResult);

                        // The session is flushed before the projection relationship is added from
                        // the backside connection to the new connection.
                        session.flushSession();

                        //add the same relationship as logical in the backside.
                        VPLMxIntegrationUtilities.addRelToRelasSuperUser(context, "VPLMInteg-VPLMProjection",
                                backsideConnect, newConnect);
                        VPLMIntegTraceUtil.traceMethodReturn(context,"VPLMIntegFloatOnRelease_mxJPO.physicalReplaceWithoutChange", "addRelToRelasSuperUser",new Object[]{});


                        // Copy all relevant User Facts from the old instance to the new one
                        ArrayList listOfUserFactsToDuplicate = new ArrayList<>();
                        // User facts are gathered from the old instance toward the new one, then
                        // passed to the reconciliation services in one call.
                        PLMxIntegUtilityModeler.addUserFactsToListForReconciliation(vpmInstance, refInstResult, listOfUserFactsToDuplicate);
                        PLMxIntegUtilityModeler.handleReconciliationServices(context, listOfUserFactsToDuplicate);

                        // Alter the flag of Change Controlled, Change History.

                        PLMxIntegUtilityModeler.alterChangeControlledFlag(context, backSideObjId, true);

                        // need to build a list of ref Instance id
                        vpmRefInstancesId.add(refInstResult.getPLMIdentifier());
                        
                                                    
                        // Reapplies the reservation lifted before the replace, this time on the
                        // new instance.
                        if (reserve) {
                            VPLMBusConnection vplmdInstBus = new VPLMBusConnection(context, refInstResult);
                            vplmdInstBus.setBasicReserveValue(reserve, userName, reserveComment);
                        }
             
                    } else {
                        throw new VPLMIntegException("The new reference does not exist");
                    }
                } else throw new VPLMIntegException("Flags do not allow you to perform the physical replace for the following object : " + entityDef.getAttributes().get("V_Name"));
            } catch (Exception e) {
                // Failure cleanup: abort only if the transaction is ours, restore vault and role,
                // then close the session. A failure to close is only traced, so the original error
                // is the one rethrown.
                if (myTrans) {
                    context.abort();
                }
                context.resetContext(context.getUser(), context.getPassword(), contextVaultName);
                VPLMIntegSessionUtils.setContextApplication(context, contextApplicationRole);
                try {
                    session.closeSession(true);
                } catch (PLMxModelerException e2) {
                    VPLMIntegTraceUtil.trace(context, "WARNING: Unable to close the modeler session");
                }
                throw new VPLMIntegException("Error while performing a physical replace without change object " + e);
            } 
        }
        // The changes are committed here only when this method started the transaction. Otherwise
        // they stay in the caller's transaction.
        if (myTrans) {
            VPLMIntegTraceUtil.traceMethodCall(context,"VPLMIntegFloatOnRelease_mxJPO.physicalReplaceWithoutChange", "Context.commit",new Object[]{});

           context.commit();

            VPLMIntegTraceUtil.traceMethodReturn(context,"VPLMIntegFloatOnRelease_mxJPO.physicalReplaceWithoutChange", "Context.commit",new Object[]{});

        }
        // The context is restored before the modeler session is closed.
        try {
            context.resetContext(context.getUser(), context.getPassword(), contextVaultName);
            VPLMIntegSessionUtils.setContextApplication(context, contextApplicationRole);
        } catch (Exception e) {
            throw new VPLMIntegException(e);
        }
        try {
	            //closing Modeler session and flush in memory caches;
			    session.closeSession(true);	    
			} catch (PLMxModelerException e) {
			    throw new VPLMIntegException(e);
			}

        // The ids follow the order of instToDuplicateIds, one per instance.
        return vpmRefInstancesId;
    }

}
